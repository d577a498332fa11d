package yo.lib.mp.model.location

import org.json.JSONObject
import yo.lib.mp.model.location.geo.GeoLocationManager
import yo.lib.mp.model.location.geo.GeoPoint
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The app's location state: the home location, the location selected for display ("#home" or a
 * location id) and the geo-location manager. It reads and writes its part of the options JSON.
 */
class Location {
    @JvmField
    val geoManager = GeoLocationManager()

    /**
     * The setter copies the value into LocationInfoCollection, so its get("#home") resolves to the
     * same id.
     */
    var homeId: String? = null
        set(value) {
            field = value
            LocationInfoCollection.homeId = value
        }

    /** the selected location's id as chosen, "#home" included */
    var id: String = ID_HOME
        private set

    var isGeoLocationEnabled = false

    fun select(id: String) {
        this.id = id
    }

    /** "#home" (or null) gives the home id, other ids stay as they are. */
    fun resolveId(id: String?): String? = if (id == null || id == ID_HOME) homeId else id

    /**
     * Gives null when the resolved location is unknown or has no provider of that kind.
     */
    fun getProviderId(locationId: String?, kind: String): String? = LocationInfoCollection.get(resolveId(locationId))?.getProviderId(kind)

    /** The device's last known position when geo location gave one, else the home location's. */
    val geoPoint: GeoPoint?
        get() = (if (isGeoLocationEnabled) geoManager.lastPoint else null) ?: LocationInfoCollection.get(homeId)?.geoPoint

    /**
     * Reads {"homeId", "geoLocationEnabled", "infos": [...]} from the options' location section;
     * the infos read replace the known ones.
     */
    fun readJson(json: JSONObject) {
        // The collection is cleared first, so infos missing from the JSON are forgotten. With no
        // "infos" key, the collection ends up empty.
        LocationInfoCollection.cache.clear()
        val infos = json.optJSONArray("infos")
        if (infos != null) {
            // A later info with the same id replaces an earlier one.
            for (i in 0 until infos.length()) LocationInfoCollection.put(LocationInfo.fromJson(infos.getJSONObject(i)))
        }
        // optString gives "" for a missing key, which becomes null. writeJson writes no key for a
        // null homeId, so null round-trips.
        homeId = json.optString("homeId").ifEmpty { null }
        isGeoLocationEnabled = json.optBoolean("geoLocationEnabled", false)
    }

    fun writeJson(json: JSONObject) {
        // JSONObject.put with a null value removes the key.
        json.put("homeId", homeId)
        json.put("geoLocationEnabled", isGeoLocationEnabled)
        // Infos are written in cache order, which is the order they were first put.
        json.put("infos", org.json.JSONArray(LocationInfoCollection.cache.values.map { it.toJson() }))
    }

    companion object {
        const val ID_HOME = "#home"

        /** latitude within ±90, else null */
        @JvmStatic
        fun formatLatitude(value: Double?): String? = if (value == null || value < -90 || value > 90) null else format(value)

        /** longitude within ±180, else null */
        @JvmStatic
        fun formatLongitude(value: Double?): String? = if (value == null || value < -180 || value > 180) null else format(value)

        /**
         * At most 4 decimals (about 10 m of latitude), dot separator, no trailing zeros, e.g.
         * 55.75124 -> "55.7512", 2.5 -> "2.5"; NaN and infinities give null.
         */
        @JvmStatic
        fun format(value: Double): String? {
            // BigDecimal(double) throws NumberFormatException for NaN and infinities, so those are
            // caught first.
            if (value.isNaN() || value.isInfinite()) return null
            // BigDecimal(double) takes the double's exact binary value, so a value that prints
            // with a 5 in the fifth decimal can still round down. toPlainString keeps 100.0 as
            // "100" rather than the "1E+2" that stripTrailingZeros alone would give.
            return BigDecimal(value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
        }
    }
}
