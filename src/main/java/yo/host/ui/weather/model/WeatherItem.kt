package yo.host.ui.weather.model

/**
 * A row of the weather provider screens; every row shows its title.
 */
abstract class WeatherItem(val title: String)
