package app.sql

/**
 * A row of showcase_group: id is the row id, groupId the server's group id; json holds the
 * group's local model, serverJson is left empty by the writers.
 */
data class GroupEntity(
    val id: Long,
    val groupId: Long,
    val showcaseId: Long,
    val serverJson: String,
    val json: String
)
