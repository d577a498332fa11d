/*
 * Exercises the weather settings view model against the app's real location and stored provider
 * ids. setUp takes the app's location and the info of its home location; each test then sets
 * provider ids on that info and in WeatherPreferences, calls onViewCreated, onResume,
 * handleActivityResult or refreshItems, and reads the item values. The locked flags of the water
 * temperature, UV index and rain chance rows are read together through locked, and the dialog
 * callbacks are captured as strings so their messages can be compared.
 */
package yo.host.ui.options.weathersettings

import app.weather.text.WeatherPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.host.HostApp
import yo.host.ui.landscape.common.model.PropertyClickEvent
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class WeatherSettingsViewModelTest {
    private lateinit var location: Location
    private lateinit var home: LocationInfo
    /**
     * JUnit makes a new class instance per test, so each test starts with a fresh model.
     */
    private val model = WeatherSettingsViewModel()

    @Before
    fun setUp() {
        location = HostApp.getInstance().model.location
        home = LocationInfoCollection.get(location.homeId)!!
    }

    /**
     * The order is water temperature, UV index, rain chance, matching the three-element lists in
     * the assertions.
     */
    private fun locked() = listOf(model.waterTemperatureItem.value.locked, model.uvIndexItem.value.locked, model.rainChanceItem.value.locked)

    @Test
    fun rows_clicks_results_dialogsAndResume() {
        model.onViewCreated()
        assertEquals(0, model.currentSourceItem.value.id)
        val source = model.fallbackSourceItem.value
        assertEquals(1, source.id)
        assertEquals("Default", source.value)
        assertTrue(model.fixWeatherItem.value.locked)
        assertEquals("London", model.locationItem.value.title)
        assertEquals(listOf(true, true, false), locked())

        val codes = ArrayList<Int>()
        model.propertyClickEvents.add { event: PropertyClickEvent -> codes.add(event.requestCode) }
        // Row ids 0, 1, 5 and 2 give request codes 1, 2, 3 and -1 in that order.
        for (id in intArrayOf(0, 1, 5, 2)) model.onPropertyClick(id)
        assertEquals(listOf(1, 2, 3, -1), codes)

        // resume reads the settings again and keeps the chosen providers
        home.setProviderId("current", "foreca")
        WeatherPreferences.setProviderId("current", "foreca-nowcasting")
        WeatherPreferences.setProviderId("forecast", "nws")
        // With the stored forecast on NWS the fallback source row shows NWS.
        model.onResume()
        assertEquals("NWS", model.fallbackSourceItem.value.value)
        WeatherPreferences.setProviderId("forecast", "foreca")
        // Once the stored forecast is also Foreca, resume leaves the home current provider as
        // foreca and unlocks all three rows.
        model.onResume()
        assertEquals("foreca", home.getProviderId("current"))
        assertEquals(listOf(false, false, false), locked())

        // code 3 refreshes without reading the location again; code 1 reads it
        home.setProviderId("forecast", "yrno")
        assertTrue(model.handleActivityResult(3))
        assertEquals(listOf(false, false, false), locked())
        assertTrue(model.handleActivityResult(1))
        assertEquals(listOf(true, true, false), locked())
        // A code the model does not handle returns false.
        assertFalse(model.handleActivityResult(7))

        val dialogs = ArrayList<String>()
        model.onLocationDialog = { dialogs.add("location: " + it.message); kotlin.Unit }
        model.onParameterDialog = { dialogs.add("parameter: " + it.message); kotlin.Unit }
        model.checkLocationProvider()
        assertEquals(listOf("location: Do you want to use \"Foreca\" for \"London\"?"), dialogs)
        // Only one of these two calls adds a dialog, giving two entries in all.
        model.showParameterWarning(false, model.uvIndexItem.value)
        model.showParameterWarning(true, model.uvIndexItem.value)
        assertEquals(2, dialogs.size)
        assertEquals("parameter: Parameter \"UV index\" is provided by \"Foreca\" weather service only.\n\nReceive weather from \"Foreca\"?", dialogs[1])
    }

    @Test
    fun lockRules_waterAndUvNeedForecaEverywhere_rainAlsoTakesYrno_fixWeatherOnlyForHome() {
        WeatherPreferences.setProviderId("current", "foreca-nowcasting")
        WeatherPreferences.setProviderId("forecast", "nws")
        home.setProviderId("forecast", "owm")
        model.onViewCreated()
        assertEquals("NWS", model.fallbackSourceItem.value.value)
        // Home forecast on owm with a stored NWS forecast locks all three rows; moving home to
        // yrno then unlocks only rain chance.
        assertEquals(listOf(true, true, true), locked())

        home.setProviderId("forecast", "yrno")
        model.handleActivityResult(2)
        assertEquals(listOf(true, true, false), locked())

        // with no provider of its own the location follows the stored ones, which are not all Foreca
        home.setProviderId("forecast", null)
        model.handleActivityResult(2)
        assertEquals(listOf(true, true, true), locked())
        WeatherPreferences.setProviderId("forecast", "foreca")
        // refreshItems reads the providers again after the stored forecast becomes foreca, so
        // every row unlocks.
        model.refreshItems()
        assertEquals(listOf(false, false, false), locked())

        // the location question is not asked when every provider is Foreca: the rows are written again
        var asked = false
        model.onLocationDialog = { asked = true; kotlin.Unit }
        model.checkLocationProvider()
        assertFalse(asked)
        assertEquals("Foreca", model.fallbackSourceItem.value.value)

        location.select(location.homeId!!)
        // With the home location selected, fixWeather is no longer locked.
        model.onViewCreated()
        assertFalse(model.fixWeatherItem.value.locked)
    }
}
