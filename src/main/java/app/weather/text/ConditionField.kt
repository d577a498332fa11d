package app.weather.text

import rs.lib.mp.locale.Localization

/**
 * The sky/weather condition: value is a condition code ("partly_cloudy") or, when isFallback is
 * set, a provider's own text that is shown as it is.
 */
class ConditionField {
    /**
     * With isFallback set, value is shown as it is and is not passed through translate.
     */
    var value: String? = null
    var error: String? = null
    var isFallback = false

    companion object {
        /**
         * Keys are condition codes. Values are the English texts used as Localization keys.
         */
        private val texts = mapOf(
            "clear" to "Clear",
            "fair" to "Fair",
            "partly_cloudy" to "Partly cloudy",
            "mostly_cloudy" to "Mostly cloudy",
            "overcast" to "Overcast",
            "fog" to "Fog",
            "mist" to "Mist",
            "drizzle" to "Drizzle",
            "rain" to "Rain",
            "showers" to "Showers",
            "sleet" to "Sleet",
            "snow" to "Snow",
            "hail" to "Hail",
            "thunderstorm" to "Thunderstorm"
        )

        /** the condition code's text in the current language; null for an unknown code */
        @JvmStatic
        fun translate(value: String): String? {
            // An unknown code gives null, so callers never show a raw code as text.
            val text = texts[value] ?: return null
            return Localization.translate(text)
        }
    }
}
