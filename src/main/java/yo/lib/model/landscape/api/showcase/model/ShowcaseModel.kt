package yo.lib.model.landscape.api.showcase.model

import app.sql.GroupEntity
import app.sql.ShowcaseEntity
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import rs.lib.mp.time.Time
import rs.lib.mp.time.TimeUtil

/**
 * The landscape showcase: groups of landscapes as the server lists them,
 * {"id": 3, "groups": [{"id": 1, …}, …]}, with each
 * group's local model. timestamp is when it was loaded, versionCheckTimestamp when the server was
 * last asked for a newer one (GMT ms).
 */
class ShowcaseModel {
    var id = 0L
    /**
     * Only read() sets this. readServerJson leaves it as it was.
     */
    var timestamp = TimeUtil.UNDEFINED
    var versionCheckTimestamp = 0L
    var serverJsonString = ""
    val groups: MutableList<GroupModel> = ArrayList()

    val groupCount: Int
        get() = groups.size

    /**
     * Takes the server's showcase text; local models of groups that stay are kept. Nothing changes
     * when the text can't be read (SerializationException).
     */
    fun readServerJson(text: String) {
        // Parsing comes first, so a bad text throws before any field is touched.
        val (showcaseId, serverGroups) = parseServer(text)
        for (g in serverGroups) {
            // Each group the server still lists takes over the local model of the known group with
            // that id. Groups the server dropped lose theirs. With repeated ids, find takes the
            // first.
            groups.find { it.groupId == g.groupId }?.let { g.localModel = it.localModel }
        }
        // Fields change only here, after every parse has succeeded.
        id = showcaseId
        serverJsonString = text
        groups.clear()
        groups.addAll(serverGroups)
    }

    /**
     * Fills the model from stored rows: the showcase row with its server text, and the group rows
     * with their local models (a later row of the same group wins). Nothing changes when a stored
     * text can't be read (SerializationException).
     */
    fun read(entity: ShowcaseEntity, groupEntities: List<GroupEntity>) {
        // Everything is parsed and checked into locals first. Fields are assigned only after the
        // timestamp check, so any throw leaves the model as it was.
        val serverGroups = parseServer(entity.serverJsonString).second
        for (ge in groupEntities) {
            val local = GroupLocalModel.fromJson(readOrThrow { Json.parseToJsonElement(ge.json) })
            // A row for a group the server text doesn't list is ignored. A later row for the same
            // group overwrites an earlier one.
            serverGroups.find { it.groupId == ge.groupId }?.localModel = local
        }
        val time = Time.parseGmtString(entity.timestamp)
        // An unreadable timestamp fails the same way bad JSON does.
        if (TimeUtil.isUndefined(time)) throw SerializationException("bad showcase timestamp \"${entity.timestamp}\"")
        id = entity.id
        timestamp = time
        versionCheckTimestamp = entity.versionCheckTimestamp
        serverJsonString = entity.serverJsonString
        groups.clear()
        groups.addAll(serverGroups)
    }

    private fun parseServer(text: String): Pair<Long, List<GroupModel>> = readOrThrow {
        val json = Json.parseToJsonElement(text).jsonObject
        // "id" is required. A missing key throws NoSuchElementException, and a non-numeric value
        // throws an IllegalArgumentException.
        val showcaseId = json.getValue("id").jsonPrimitive.long
        // A missing "groups" key means no groups. Every group entry needs a numeric "id".
        val groups = json["groups"]?.jsonArray?.map { GroupModel(it.jsonObject.getValue("id").jsonPrimitive.long) } ?: emptyList()
        Pair(showcaseId, groups)
    }

    companion object {
        /** Runs block, turning a JSON shape error (wrong type, missing key) into a SerializationException. */
        internal fun <T> readOrThrow(block: () -> T): T = try {
            block()
        } catch (e: SerializationException) {
            throw e
        } catch (e: IllegalArgumentException) {
            throw SerializationException(e.message, e)
        } catch (e: NoSuchElementException) {
            // This comes from getValue on a missing key.
            throw SerializationException(e.message, e)
        }
    }
}
