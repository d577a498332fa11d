package yo.host.ui.weather.model

/**
 * What a provider row shows of the provider's weather: the temperature text (null when the
 * weather has no temperature) and a weather icon.
 */
class ProviderInfo(@JvmField val temperature: String?, @JvmField val iconId: Int)
