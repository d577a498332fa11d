/*
 * Checks that WeatherText turns one Weather record into display strings under the current locale
 * and unit settings. setUp fills the record with known readings timed 20 s back. Each test then
 * changes the locale, the units or single fields and reads the strings back. Localization and
 * Units are global, so both are reset before and after every test; otherwise one test's German
 * locale or imperial units would leak into the next. Errors and an invalid record must give
 * question marks.
 */
package app.weather.text

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.locale.Localization
import rs.lib.mp.time.Clock
import rs.lib.mp.units.UnitSettings
import rs.lib.mp.units.Units

@RunWith(RobolectricTestRunner::class)
class WeatherTextTest {
    private lateinit var weather: Weather

    @Before
    fun setUp() {
        Localization.setLocale("en")
        Units.setSettings(UnitSettings())
        weather = Weather("current").apply {
            valid = true
            // 20 s in the past, recent enough that describeTimestamp reads it as "Just now".
            time.value = Clock.now() - 20_000
            current.condition.value = "partly_cloudy"
            temperature.value = 21.4f
            feelsLike.value = 19.6f
            // Humidity is a fraction: 0.734 shows as 73%.
            humidity.value = 0.734f
            pressure.value = 990f
            // The default settings show sea-level pressure (1013.2 rounds to 1013 mb). Station
            // pressure 990 is used only after setPressureBase("station"): 990 mb is 29.23 inHg.
            pressure.seaLevelValue = 1013.2f
            // 1500 m is below the 2 km line, so imperial settings show it in feet: 1500 / 0.3048 =
            // 4921 ft.
            details.visibility.value = 1500f
            wind.direction.value = 40f
            // Speed 5 and gust 9 give the range "5-9 m/s". In km/h that is 18 and 32.4, shown as
            // "18-32".
            wind.speed.value = 5f
            wind.gust.value = 9f
        }
    }

    @After
    fun tearDown() {
        Localization.setLocale("en")
        Units.setSettings(UnitSettings())
    }

    @Test
    fun describesEveryValueOfTheWeather() {
        assertEquals("Partly cloudy", WeatherText.describeCondition(weather))
        // 21.4 rounds to 21, and the second argument adds the unit letter after the degree sign.
        assertEquals("21°", WeatherText.describeWeatherTemperature(weather, false))
        assertEquals("21°C", WeatherText.describeWeatherTemperature(weather, true))
        assertEquals("Updated: Just now", WeatherText.describeTimestamp(weather, false))
        assertEquals("Visibility 1500 m", WeatherText.describeVisibility(weather))
        assertEquals("1013 mb", WeatherText.describePressure(weather))
        assertEquals("Humidity 73%", WeatherText.describeHumidity(weather))
        // Derived from 21.4° and 73.4% humidity and rounded, not read from a stored field.
        assertEquals("Dew point 16°", WeatherText.describeDewPoint(weather))
        assertEquals("Feels like 20°", WeatherText.describeFeelsLike(weather))
        assertEquals("NE", WeatherText.describeWindDirection(weather))
        assertEquals("5-9 m/s", WeatherText.describeWindSpeed(weather))
        assertEquals("regular", WeatherText.classifyPrecipitation(2.5f))
        assertEquals("Forecast from MET Norway", WeatherText.describeForecastProvider("yrno"))
    }

    @Test
    fun usesTheUnitsOfTheSettings() {
        Units.settings().apply {
            setUnitName("temperature", "f")
            setUnitName("distance", "mile")
            setUnitName("pressure", "in")
            setUnitName("wind_speed", "kph")
            setPressureBase("station")
            setHidesDegree(true)
        }
        // 21.4 °C is 70.5 °F, which rounds to 71. setHidesDegree(true) drops the ° only when the
        // unit letter is not asked for.
        assertEquals("71", WeatherText.describeWeatherTemperature(weather, false))
        assertEquals("71°F", WeatherText.describeWeatherTemperature(weather, true))
        // under 2 km, miles give way to feet
        assertEquals("Visibility 4921 ft", WeatherText.describeVisibility(weather))
        // 24140 m is 15.0 miles, well above 2 km, so miles are used again.
        weather.details.visibility.value = 24140f
        assertEquals("Visibility 15 mi", WeatherText.describeVisibility(weather))
        assertEquals("29.23 inHg", WeatherText.describePressure(weather))
        assertEquals("18-32 km/h", WeatherText.describeWindSpeed(weather))
    }

    @Test
    fun translatesConditionsUnlessFallback_andKeepsUnknownCodes() {
        // The German map translates the English condition name. The unknown code blowing_dust is
        // then returned as the raw code. A value marked isFallback is shown as it stands even
        // though a translation for it exists.
        Localization.setLocale("de", mapOf("Partly cloudy" to "Teilweise bewölkt"))
        assertEquals("Teilweise bewölkt", WeatherText.describeCondition(weather))
        weather.current.condition.value = "blowing_dust"
        assertEquals("blowing_dust", WeatherText.describeCondition(weather))
        weather.current.condition.value = "Partly cloudy"
        weather.current.condition.isFallback = true
        assertEquals("Partly cloudy", WeatherText.describeCondition(weather))
    }

    @Test
    fun invalidOrMissingData_givesQuestionMarks() {
        weather.temperature.error = "missing"
        assertEquals("?", WeatherText.describeWeatherTemperature(weather, false))
        weather.humidity.error = "missing"
        assertEquals("Humidity ?", WeatherText.describeHumidity(weather))
        assertEquals("Dew point ?", WeatherText.describeDewPoint(weather))
        weather.pressure.error = "missing"
        assertEquals("?", WeatherText.describePressure(weather))
        // With the whole record invalid, each field falls back to its "?" form, except wind
        // direction, which gives an empty string.
        weather.valid = false
        assertEquals("Description ?", WeatherText.describeCondition(weather))
        assertEquals("Visibility ?", WeatherText.describeVisibility(weather))
        assertEquals("?", WeatherText.describeWindSpeed(weather))
        assertEquals("", WeatherText.describeWindDirection(weather))
    }

    @Test
    fun olderTimestamps_showTheirAge() {
        // 5 minutes and half a second still reads as 5 min.
        weather.time.value = Clock.now() - 5 * 60_000 - 500
        assertEquals("Updated 5 min ago", WeatherText.describeTimestamp(weather, false))
        weather.time.value = Clock.now() - 3 * 3_600_000
        assertEquals("Updated 3 hours ago", WeatherText.describeTimestamp(weather, false))
    }

    @Test
    fun windDirections_sixteenSectors_shortFormsPerLanguage() {
        // 355° lies in the North sector, which spans 0°. 20° falls in North-North-East. The second
        // flag asks for short forms, and the third picks 16 sectors over 8: 290° is WNW among 16
        // sectors but NW among 8.
        assertEquals("North", WeatherText.windDirectionName(355f, false, true))
        assertEquals("North-North-East", WeatherText.windDirectionName(20f, false, true))
        assertEquals("South-West", WeatherText.windDirectionName(225f, false, false))
        assertEquals("WNW", WeatherText.windDirectionName(290f, true, true))
        assertEquals("NW", WeatherText.windDirectionName(290f, true, false))

        // Hungarian short forms are built from the translated names, so north-west becomes ÉNY.
        // Polish keeps the English NE even though North and East are translated.
        Localization.setLocale("hu", mapOf("North" to "Észak", "West" to "Nyugat", "South" to "Dél", "East" to "Kelet"))
        assertEquals("ÉNY", WeatherText.windDirectionName(315f, true, false))
        Localization.setLocale("pl", mapOf("North" to "Północ", "East" to "Wschód"))
        assertEquals("NE", WeatherText.windDirectionName(45f, true, false))
    }

    @Test
    fun calmWind_andGustCloseToTheSpeed() {
        // A gust of 5.004 rounds to the 5 m/s speed, so only one value is shown. A speed of 0.1
        // reads as Calm.
        weather.wind.gust.value = 5.004f
        assertEquals("5 m/s", WeatherText.describeWindSpeed(weather))
        weather.wind.speed.value = 0.1f
        assertEquals("Calm", WeatherText.describeWindSpeed(weather))
    }
}
