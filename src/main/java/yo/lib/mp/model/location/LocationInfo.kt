package yo.lib.mp.model.location

import org.json.JSONObject
import yo.lib.mp.model.location.geo.GeoPoint

/** A weather station that reports for a location. */
class StationInfo(val id: String, val name: String?)

/**
 * What the app knows of one location: its name, position, time zone (hours from GMT), whether it
 * was found automatically, its station and the weather providers chosen for it per kind
 * ("current", "forecast").
 */
class LocationInfo(val id: String, val name: String, val geoPoint: GeoPoint?, val timeZone: Double) {
    var isAuto = false
    var station: StationInfo? = null
    /**
     * The map keeps kinds in the order they were set, so toJson writes them in that order.
     */
    private val providers = LinkedHashMap<String, String>()

    fun getProviderId(kind: String): String? = providers[kind]

    fun setProviderId(kind: String, providerId: String?) {
        // A null removes the kind, so a null provider id is never stored or written.
        if (providerId == null) providers.remove(kind) else providers[kind] = providerId
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        // JSONObject.put throws JSONException for a NaN or infinite timeZone.
        json.put("id", id).put("name", name).put("timeZone", timeZone)
        if (geoPoint != null) json.put("latitude", geoPoint.latitude).put("longitude", geoPoint.longitude)
        // "auto" is written only when true. fromJson reads a missing key as false.
        if (isAuto) json.put("auto", true)
        // putOpt skips a null station name.
        station?.let { json.put("station", JSONObject().put("id", it.id).putOpt("name", it.name)) }
        if (providers.isNotEmpty()) json.put("providers", JSONObject(providers as Map<*, *>))
        return json
    }

    override fun toString(): String = toJson().toString()

    companion object {
        /** Reads what toJson() wrote; id and name are required, a position needs both coordinates. */
        @JvmStatic
        fun fromJson(json: JSONObject): LocationInfo {
            // A single coordinate on its own gives no position.
            val point = if (json.has("latitude") && json.has("longitude")) GeoPoint(json.getDouble("latitude"), json.getDouble("longitude")) else null
            // A missing id or name throws JSONException. A missing timeZone reads as 0.0.
            val info = LocationInfo(json.getString("id"), json.getString("name"), point, json.optDouble("timeZone", 0.0))
            info.isAuto = json.optBoolean("auto", false)
            // An empty or missing station name reads back as null, matching toJson, which writes
            // none.
            json.optJSONObject("station")?.let { info.station = StationInfo(it.getString("id"), it.optString("name").ifEmpty { null }) }
            json.optJSONObject("providers")?.let { p -> p.keys().forEach { info.setProviderId(it, p.getString(it)) } }
            return info
        }
    }
}
