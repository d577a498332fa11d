/*
 * Builds localized display strings for weather readings: condition, temperatures, wind,
 * visibility, pressure, humidity, dew point, feels-like and how old the data is. Most describe
 * methods first check weather.valid and the field's own error, and some also check isMissing(),
 * returning "?" or an empty string when the reading cannot be shown. Numbers pass through Units,
 * so they appear in the user's chosen units, and labels come from Localization. The time helpers
 * all rest on elapsedSeconds, which measures against Clock.now(), and isRecent, formatAge,
 * describeTimestamp and weatherAgeSeconds build on it. The object holds no state, and its
 * @JvmStatic methods are callable as static methods from Java.
 */
package app.weather.text

import app.yo.data.entities.FloatDataEntity
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt
import rs.lib.mp.Log
import rs.lib.mp.warn
import rs.lib.mp.locale.Localization
import rs.lib.mp.units.UnitLabel
import rs.lib.mp.units.Units
import rs.lib.mp.time.Clock
import rs.lib.mp.time.TimeFormat

object WeatherText {
    /**
     * Returns the condition text, translated through ConditionField unless it is a fallback value;
     * if translate gives null, the raw value is kept. A valid reading whose value is null throws
     * an IllegalStateException through error().
     */
    @JvmStatic
    fun describeCondition(weather: Weather): String {
        val condition = weather.current.condition
        var text = if (condition.error == null && weather.valid) {
            var value = condition.value ?: error("param.value is null")
            if (!condition.isFallback) {
                value = ConditionField.translate(value) ?: value
            }
            value
        } else {
            Localization.text("Description") + " ?"
        }
        return text
    }

    /**
     * Returns the short 16-sector wind direction name, or an empty string when the weather is
     * invalid or missing, the wind has an error, or the direction is variable.
     */
    @JvmStatic
    fun describePrecipitation(weather: Weather): String {
        val wind = weather.wind
        val s = if (!weather.valid || weather.isMissing() || wind.error != null) {
            ""
        } else {
            val windPoint = wind.direction
            if (windPoint.isVariable) {
                ""
            } else {
                windDirectionName(windPoint.value, true, false)
            }
        }
        return s
    }

    /**
     * The suffix follows a fixed priority: isShort replaces the degree with the unit symbol, for
     * example "°C"; otherwise isDecimal forces "°"; otherwise the sign is dropped when the
     * settings hide degrees. checkNotNull throws if no temperature unit is configured.
     */
    @JvmStatic
    fun formatTemperature(temperatureC: Float, isShort: Boolean, isDecimal: Boolean): String {
        val s = Units.format("temperature", temperatureC, false)
        var degree = if (isDecimal) "°" else if (Units.settings().hidesDegree()) "" else "°"
        degree = if (isShort) {
            val u = checkNotNull(Units.settings().unitName("temperature"))
            UnitLabel.symbol(u)
        } else degree
        return s + degree
    }

    @JvmStatic
    fun describeTemperatureOf(weather: Weather, tem: FloatDataEntity, isShort: Boolean, isDecimal: Boolean): String {
        return if (!weather.valid || weather.isMissing() || tem.error != null) {
            "?"
        } else {
            formatTemperature(tem.value, isShort, isDecimal)
        }
    }

    @JvmStatic
    fun describeWeatherTemperature(weather: Weather, isShort: Boolean, isDecimal: Boolean = false): String {
        return describeTemperatureOf(weather, weather.temperature, isShort, isDecimal)
    }

    /**
     * Recent data gets a colon, for example "Updated: Just now", while older data is joined with a
     * space only.
     */
    @JvmStatic
    fun describeTimestamp(weather: Weather, isParentheses: Boolean): String {
        val s = describeTimeLabel(weather, isParentheses)
        val timestamp = weather.time.value
        val label = formatAge(timestamp)
        return if (isRecent(timestamp)) "$s: $label" else "$s $label"
    }

    /**
     * Chooses the label that prefixes the age text; any type other than the three named ones falls
     * back to "Updated".
     */
    @JvmStatic
    fun describeTimeLabel(weather: Weather, isRadar: Boolean): String {
        val type = weather.type()
        val label = if (type == "current") {
            if (weather.error() != null && !weather.isStale()) {
                Localization.text("Observed")
            } else {
                Localization.text("Updated")
            }
        } else if (type == "nowcasting" && isRadar) {
            Localization.text("Updated")
        } else if (type == "forecast") {
            Localization.text("Forecast issued")
        } else {
            Localization.text("Updated")
        }
        return label
    }

    /**
     * When the data is at most 60 seconds old, the elapsed text is replaced by "Just now".
     */
    @JvmStatic
    fun formatAge(timestamp: Long): String {
        val elapsedSeconds = elapsedSeconds(timestamp)
        val label = if (elapsedSeconds != -1L) {
            var label = TimeFormat.formatElapsed(elapsedSeconds)
            if (isRecent(timestamp)) {
                label = Localization.text("Just now")
            }
            label
        } else {
            "?"
        }
        return label
    }

    /**
     * Works like a Comparator result: compareIntensity("heavy", "light") is 3 - 1 = 2, which is
     * positive, so heavy sorts after light, and null or unknown kinds rank 0.
     */
    @JvmStatic
    fun compareIntensity(a: String?, b: String?): Int = intensityRank(a) - intensityRank(b)

    // Orders precipitation intensities, unknown values rank lowest
    @JvmStatic
    private fun intensityRank(kind: String?) =
        when (kind) {
            "light" -> 1
            "regular" -> 2
            "heavy" -> 3
            else -> 0
        }

    /**
     * Inside the 2000 m threshold the distance unit drops to its smaller counterpart, so 1500 m
     * with km selected is formatted in metres, and miles become feet. Other units are left
     * unchanged.
     */
    @JvmStatic
    fun describeVisibility(weather: Weather): String {
        val visibility = weather.details.visibility
        val prefix = Localization.text("Visibility")
        val value = if (visibility.error == null && weather.valid) {
            if (visibility.isUnlimited) {
                Localization.text("Unlimited")
            } else {
                val m = visibility.meters()
                var unit = Units.settings().unitName("distance")
                // Short distances use the smaller unit
                if (m < 2000) {
                    if (unit == "mile") {
                        unit = "foot"
                    } else if (unit == "km") {
                        unit = "m"
                    }
                }
                Units.formatUnit("distance", m.toFloat(), true, unit)
            }
        } else {
            "?"
        }
        return "$prefix $value"
    }

    /**
     * Maps four known provider ids to a localized "Forecast from" line and returns an empty string
     * for any other id.
     */
    @JvmStatic
    fun describeForecastProvider(providerId: String): String {
        var s = ""
        if (providerId == "yrno") s = Localization.format("Forecast from {0}", "MET Norway")
        if (providerId == "nws") s = Localization.format("Forecast from {0}", "NWS")
        if (providerId == "owm") s = Localization.format("Forecast from {0}", "OWM")
        if (providerId == "foreca") s = Localization.format("Forecast from {0}", "Foreca")
        return s
    }

    /**
     * A NaN value with no error is reported to Log with context, and "?" is shown. When the
     * pressure base setting is "sea", the sea-level value is formatted in place of the raw one.
     */
    @JvmStatic
    fun describePressure(weather: Weather): String {
        val pressure = weather.pressure
        if (pressure.error != null || !weather.valid) return "?"
        val value = pressure.value
        if (value.isNaN()) {
            Log.run {
                addContext("weather", weather.toString())
                addContext("wind", pressure.toString())
                report(IllegalStateException("pressure.value is NaN, but no error"))
            }
            return "?"
        }
        val pressureBase = Units.settings().pressureBase()
        val v = if (pressureBase == "sea") pressure.seaLevel() else value
        val formatted = Units.format("pressure", v, true)
        return formatted
    }

    /**
     * The humidity value is treated as a fraction: 0.734 becomes 73.4, rounds to 73 and is shown
     * as "Humidity 73%". On NaN, the problem is reported and the value stays "?".
     */
    @JvmStatic
    fun describeHumidity(weather: Weather): String {
        val text = Localization.text("Humidity")
        var value = "?"
        val humidity = weather.humidity
        if (humidity.error == null && weather.valid) {
            if (humidity.value.isNaN()) {
                Log.run {
                    addContext("weather", weather.toString())
                    report(IllegalStateException("Humidity is null"))
                }
            } else {
                value = (100 * humidity.value).roundToInt().toString() + "%"
            }
        }
        return "$text $value"
    }

    /**
     * Unlike formatTemperature, this always appends "°", whatever the hide-degree setting.
     */
    @JvmStatic
    fun describeDewPoint(weather: Weather): String {
        val dewPoint = weather.dewPoint()
        var s = Localization.text("Dew point")
        s += if (dewPoint.error == null && weather.valid && !weather.isMissing()) {
            " " + Units.format("temperature", dewPoint.value, false) + "°"
        } else " ?"
        return s
    }

    /**
     * A NaN value is checked inline and shown as "?" without being reported.
     */
    @JvmStatic
    fun describeFeelsLike(weather: Weather): String {
        val prefix = Localization.text("Feels like") + " "
        val feelsLike = weather.feelsLike
        val value = if (feelsLike.error == null && weather.valid && !feelsLike.value.isNaN()) {
            Units.format("temperature", feelsLike.value, false) + "°"
        } else {
            "?"
        }
        return prefix + value
    }

    /**
     * Because elapsedSeconds clamps future times to 0, a timestamp ahead of the clock also counts
     * as recent.
     */
    @JvmStatic
    fun isRecent(timestamp: Long): Boolean {
        val elapsedSeconds = elapsedSeconds(timestamp)
        return elapsedSeconds <= 60
    }

    /**
     * Milliseconds are converted to whole seconds by flooring: 90500 ms elapsed gives 90. A
     * negative difference, meaning a timestamp in the future, returns 0.
     */
    @JvmStatic
    fun elapsedSeconds(timestamp: Long): Long {
        val seconds = floor((Clock.now() - timestamp) / 1000.0f).toLong()
        return if (seconds < 0) 0 else seconds
    }

    // -1 when the weather has no timestamp
    @JvmStatic
    fun weatherAgeSeconds(weather: Weather): Long {
        val timestamp = weather.time.value
        if (timestamp == 0L) return -1
        return elapsedSeconds(timestamp)
    }

    /**
     * The thresholds are inclusive: 1.0 is "light", 2.5 is "regular" and 4.01 is "heavy". NaN,
     * zero and negative rates all return null, with negatives logged first. A null rate throws
     * through checkNotNull.
     */
    @JvmStatic
    fun classifyPrecipitation(rate: Float?): String? {
        var v = checkNotNull(rate)
        if (v.isNaN()) return null
        if (v < 0f) {
            warn("rate < 0")
            v = 0f
        }
        if (v == 0f) return null
        if (v <= 1.0) return "light"
        if (v <= 4.0) return "regular"
        return "heavy"
    }

    /**
     * Returns an empty string for NaN. Short names take each word's first character, with fixed
     * overrides for Polish, Ukrainian and Hungarian. The separator is empty for short names and
     * "-" otherwise.
     */
    @JvmStatic
    fun windDirectionName(direction: Float, isShort: Boolean, isDouble: Boolean): String {
        if (direction.isNaN()) {
            return ""
        }
        val language = Localization.languageOf(Localization.currentLanguage())
        var north = Localization.text("North")
        if (isShort) {
            north = north.substring(0, 1)
            if (language == "pl") north = "N"
            else if (language == "uk") north = "Пн"
        }
        var south = Localization.text("South")
        if (isShort) {
            south = south.substring(0, 1)
            if (language == "pl") south = "S"
            else if (language == "uk") south = "Пд"
        }
        var west = Localization.text("West")
        if (isShort) {
            west = west.substring(0, 1)
            if (language == "pl") west = "W"
            if (language == "hu") west = "NY"
        }
        var east = Localization.text("East")
        if (isShort) {
            // The Polish override runs before the substring, which leaves the one-letter "E"
            // unchanged.
            if (language == "pl") east = "E"
            east = east.substring(0, 1)
        }
        // 16 compass sectors of 22.5 degrees, the north sector centred on 0
        val width = 22.5f / 2
        // Anything below 11.25° or above 348.75° is north. Each later branch compares against the
        // upper edge of the next sector.
        if (direction < width || direction > 360 - width) {
            return north
        }
        val s = if (isShort) "" else "-"
        // With isDouble, every 22.5° sector gets its own name, so 30° is below 33.75 and gives
        // "NNE" in short form. Without it, the odd-numbered tests are skipped, each name spans
        // 45°, and 30° falls below 56.25 and gives "NE".
        return if (isDouble && direction < width + 22.5) "$north$s$north$s$east"
        else if (direction < width + 2 * 22.5f) "$north$s$east"
        else if (isDouble && direction < width + 3 * 22.5) "$east$s$north$s$east"
        else if (direction < width + 4 * 22.5) east
        else if (isDouble && direction < width + 5 * 22.5) "$east$s$south$s$east"
        else if (direction < width + 6 * 22.5) "$south$s$east"
        else if (isDouble && direction < width + 7 * 22.5) "$south$s$south$s$east"
        else if (direction < width + 8 * 22.5) south
        else if (isDouble && direction < width + 9 * 22.5) "$south$s$south$s$west"
        else if (direction < width + 10 * 22.5) "$south$s$west"
        else if (isDouble && direction < width + 11 * 22.5) "$west$s$south$s$west"
        else if (direction < width + 12 * 22.5) west
        else if (isDouble && direction < width + 13 * 22.5) "$west$s$north$s$west"
        else if (direction < width + 14 * 22.5) "$north$s$west"
        else if (isDouble && direction < width + 15 * 22.5) "$north$s$north$s$west"
        else if (direction < width + 16 * 22.5) north
        else {
            warn("WindArrow, text not found for direction")
            ""
        }
    }

    /**
     * Matches describePrecipitation, except that a variable direction returns the localized
     * "Variable" instead of an empty string.
     */
    @JvmStatic
    fun describeWindDirection(weather: Weather): String {
        val wind = weather.wind
        return if (!weather.valid || weather.isMissing() || wind.error != null) {
            ""
        } else {
            val windPoint = wind.direction
            if (windPoint.isVariable) {
                Localization.text("Variable")
            } else {
                windDirectionName(windPoint.value, true, false)
            }
        }
    }

    /**
     * Speed and gust are shown as magnitudes. A gust is appended as "speed-gust" only if it
     * differs from the speed by more than 0.01 and also formats to different text, so 5.0 and
     * 5.004 show just the speed. The unit symbol then follows after a space.
     */
    @JvmStatic
    fun describeWindSpeed(weather: Weather): String {
        val wind = weather.wind
        val speed = wind.speed.value
        return if (!weather.valid || weather.isMissing() || wind.error != null || wind.speed.error != null) {
            "?"
        } else if (wind.speed.value.isNaN()) {
            Log.run {
                addContext("weather", weather.toString())
                addContext("wind", wind.toString())
                report(IllegalStateException("wind.speed.value is NaN, but no error"))
            }
            "?"
        } else if (wind.speed.isCalm) {
            Localization.text("Calm")
        } else {
            var speedText = Units.format("wind_speed", abs(speed), false)
            val gust = wind.gust.value
            if (!gust.isNaN() && abs(abs(speed) - abs(gust)) > 0.01) {
                val gustText = Units.format("wind_speed", abs(gust), false)
                if (gustText != speedText) speedText += "-$gustText"
            }
            val unit = checkNotNull(Units.settings().unitName("wind_speed"))
            val speedUnit = UnitLabel.symbol(unit)
            "$speedText $speedUnit"
        }
    }
}
