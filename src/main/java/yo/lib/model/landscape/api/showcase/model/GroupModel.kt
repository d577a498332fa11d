package yo.lib.model.landscape.api.showcase.model

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** What the user did with a group on this device: the landscapes already seen. */
class GroupLocalModel {
    /**
     * A LinkedHashSet drops repeated ids and keeps first-seen order, so toJson writes each id
     * once, in that order.
     */
    val viewedLandscapes: MutableSet<String> = LinkedHashSet()

    fun toJson(): JsonElement = JsonObject(mapOf("viewed" to JsonArray(viewedLandscapes.map { JsonPrimitive(it) })))

    companion object {
        /** {"viewed": ["id", …]}; any other shape is a SerializationException */
        fun fromJson(json: JsonElement): GroupLocalModel = ShowcaseModel.readOrThrow {
            val model = GroupLocalModel()
            // A missing "viewed" key leaves the set empty. A non-array value or a non-primitive
            // entry throws, and readOrThrow turns that into a SerializationException.
            json.jsonObject["viewed"]?.jsonArray?.forEach { model.viewedLandscapes.add(it.jsonPrimitive.content) }
            model
        }
    }
}

/** A showcase group: the server's group id and the local model saved with it. */
class GroupModel(val groupId: Long) {
    var localModel = GroupLocalModel()
}
