package yo.lib.mp.model.location

/**
 * The location a screen shows, read from and written to the app's Location.
 */
class SelectedLocation(private val location: Location) {
    val id: String
        get() = location.id

    /** the selected id with "#home" resolved to the home location's id */
    val resolvedId: String?
        get() = location.resolveId(location.id)

    fun select(id: String) {
        // This writes through to the shared Location, so every view of that Location sees the new
        // selection.
        location.select(id)
    }
}

/** The location side of a screen's model. */
class LocationModel(location: Location) {
    val selectedLocation = SelectedLocation(location)
}
