package rs.lib.mp.json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * Reading and writing kotlinx JSON trees. Getters take any element and give null, NaN or the
 * given default when it is not an object, lacks the key or holds another kind of value.
 * Writers fill a mutable map that becomes (or backs) a JsonObject.
 */
object JsonUtils {
    @JvmStatic
    fun parseJson(text: String): JsonElement = kotlinx.serialization.json.Json.parseToJsonElement(text)

    @JvmStatic
    fun hasKey(json: JsonElement?, key: String): Boolean = json is JsonObject && json.containsKey(key)

    @JvmStatic
    fun getElement(json: JsonElement?, key: String): JsonElement? {
        if (json !is JsonObject) return null
        val value = json[key]
        return if (value == null || value is JsonNull) null else value
    }

    @JvmStatic
    fun getObject(json: JsonElement?, key: String): JsonObject? = getElement(json, key) as? JsonObject

    @JvmStatic
    fun getJsonObjectOrNull(json: JsonElement?, key: String): JsonObject? = getObject(json, key)

    private fun primitive(json: JsonElement?, key: String): JsonPrimitive? = getElement(json, key) as? JsonPrimitive

    @JvmStatic
    fun getString(json: JsonElement?, key: String): String? = primitive(json, key)?.content

    @JvmStatic
    fun getString(json: JsonElement?, key: String, default: String?): String? = getString(json, key) ?: default

    @JvmStatic
    fun getFloat(json: JsonElement?, key: String): Float = getFloat(json, key, Float.NaN)

    @JvmStatic
    fun getFloat(json: JsonElement?, key: String, default: Float): Float =
        primitive(json, key)?.content?.toFloatOrNull() ?: default

    @JvmStatic
    fun getInt(json: JsonElement?, key: String, default: Int): Int {
        val content = primitive(json, key)?.content ?: return default
        return content.toIntOrNull() ?: content.toDoubleOrNull()?.toInt() ?: default
    }

    @JvmStatic
    fun getBoolean(json: JsonElement?, key: String, default: Boolean): Boolean =
        primitive(json, key)?.booleanOrNull ?: default

    /** Puts the string; a null value removes the key. */
    @JvmStatic
    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String?) {
        if (value == null) map.remove(key) else map[key] = JsonPrimitive(value)
    }

    @JvmStatic
    fun putInt(map: MutableMap<String, JsonElement>, key: String, value: Int) {
        map[key] = JsonPrimitive(value)
    }

    /** Puts the number; NaN removes the key. */
    @JvmStatic
    fun putFloat(map: MutableMap<String, JsonElement>, key: String, value: Float) {
        if (value.isNaN()) map.remove(key) else map[key] = JsonPrimitive(value)
    }

    /** Puts the value only when it differs from the default the reader assumes. */
    @JvmStatic
    fun putBoolean(map: MutableMap<String, JsonElement>, key: String, value: Boolean, default: Boolean) {
        if (value == default) map.remove(key) else map[key] = JsonPrimitive(value)
    }

    /**
     * The map of the object at [key], made when missing; what is written to it shows in [map].
     */
    @JvmStatic
    fun getOrCreateObject(map: MutableMap<String, JsonElement>, key: String): MutableMap<String, JsonElement> {
        val content = LinkedHashMap<String, JsonElement>()
        (map[key] as? JsonObject)?.let { content.putAll(it) }
        map[key] = JsonObject(content)
        return content
    }

    @JvmStatic
    fun describe(json: JsonElement?): String = json?.toString() ?: "null"

    @JvmStatic
    fun toDebugString(json: JsonElement?): String = describe(json)
}

/** The name some callers use for [JsonUtils]. */
object JsonUtil {
    @JvmStatic
    fun getString(json: JsonElement?, key: String): String? = JsonUtils.getString(json, key)

    @JvmStatic
    fun getInt(json: JsonElement?, key: String, default: Int): Int = JsonUtils.getInt(json, key, default)

    @JvmStatic
    fun getFloat(json: JsonElement?, key: String, default: Float): Float = JsonUtils.getFloat(json, key, default)

    @JvmStatic
    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String?) = JsonUtils.putString(map, key, value)
}

/** JSON text of trees. */
object Json {
    @JvmStatic
    fun stringify(json: JsonElement?): String = json?.toString() ?: "null"

    @JvmStatic
    fun parseToJsonElement(text: String): JsonElement = JsonUtils.parseJson(text)
}
