package yo.lib.mp.model.location

/**
 * The infos of every known location by id. "#home" stands for the home location's id.
 */
object LocationInfoCollection {
    @JvmField
    val cache = LinkedHashMap<String, LocationInfo>()

    /** the id that "#home" stands for; Location sets it */
    @JvmStatic
    var homeId: String? = null

    @JvmStatic
    fun get(id: String?): LocationInfo? {
        // A null id, or "#home" with no home set, gives null without looking anything up.
        val key = if (id == Location.ID_HOME) homeId else id
        return if (key == null) null else cache[key]
    }

    @JvmStatic
    fun put(info: LocationInfo) {
        cache[info.id] = info
    }
}
