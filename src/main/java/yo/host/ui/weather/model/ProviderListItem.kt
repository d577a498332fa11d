package yo.host.ui.weather.model

/**
 * A weather provider in a provider list: selected or not, and the provider's weather for the
 * location (info) once there is some.
 */
class ProviderListItem(val providerId: String, title: String) : WeatherItem(title) {
    var isSelected = false
    /**
     * Null until the download for this row finishes.
     */
    var info: ProviderInfo? = null
}
