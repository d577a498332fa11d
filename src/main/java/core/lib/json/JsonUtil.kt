package core.lib.json

import org.json.JSONException
import org.json.JSONObject

/** Helpers for org.json values. */
object JsonUtil {
    /** The string at [key], or null when the key is missing, null or the object is null. */
    @JvmStatic
    fun getString(json: JSONObject?, key: String): String? {
        // optString turns JSON null into the text "null", so null values are caught first.
        if (json == null || !json.has(key) || json.isNull(key)) return null
        return json.optString(key)
    }

    /** Indented text of the object; "null" for null. */
    @JvmStatic
    fun format(json: JSONObject?): String {
        if (json == null) return "null"
        return try {
            // Indented by 2 spaces. If that fails, the unindented text is returned.
            json.toString(2)
        } catch (e: JSONException) {
            json.toString()
        }
    }
}
