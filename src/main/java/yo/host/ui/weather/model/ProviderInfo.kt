package yo.host.ui.weather.model

import app.weather.text.Weather
import app.weather.text.WeatherText
import yo.app.R

/**
 * What a provider row shows of the provider's weather: the temperature text (null when the
 * weather has no temperature) and a weather icon.
 */
class ProviderInfo(@JvmField val temperature: String?, @JvmField val iconId: Int) {

    override fun toString(): String = "ProviderInfo(temperature=$temperature, iconId=$iconId)"

    companion object {
        @JvmStatic
        fun fromWeather(weather: Weather): ProviderInfo {
            val usable = weather.valid && !weather.isMissing()
            val t = weather.temperature
            val temperature = if (usable && t.error == null && !t.value.isNaN()) WeatherText.formatTemperature(t.value, false, false) else null
            val condition = weather.current.condition
            // A provider's own text (fallback) names no known sky, so it gets the unknown icon.
            val code = if (usable && condition.error == null && !condition.isFallback) condition.value else null
            return ProviderInfo(temperature, iconFor(code))
        }

        /** The icon of a condition code (see ConditionField); unknown codes and null get the unknown icon. */
        @JvmStatic
        fun iconFor(condition: String?): Int = when (condition) {
            "clear", "fair" -> R.drawable.weather_icon_clear
            "partly_cloudy", "mostly_cloudy", "overcast", "fog", "mist" -> R.drawable.weather_icon_cloudy
            "drizzle", "rain", "showers" -> R.drawable.weather_icon_rain
            "sleet", "snow", "hail" -> R.drawable.weather_icon_snow
            "thunderstorm" -> R.drawable.weather_icon_thunderstorm
            else -> R.drawable.weather_icon_unknown
        }
    }
}
