package yo.host.ui.weather.model

import app.weather.text.Weather

/**
 * The weather the app holds for a location from each provider; whoever loads a provider's weather
 * puts it here and the provider lists show it. The key "#home" is not resolved here: callers pass
 * resolved location ids.
 */
object LocationWeather {
    private val weathers = HashMap<String, Weather>()

    private fun key(locationId: String, providerId: String) = "$locationId/$providerId"

    @JvmStatic
    fun get(locationId: String, providerId: String): Weather? = synchronized(weathers) { weathers[key(locationId, providerId)] }

    @JvmStatic
    fun put(locationId: String, providerId: String, weather: Weather) {
        synchronized(weathers) { weathers[key(locationId, providerId)] = weather }
    }
}
