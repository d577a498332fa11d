package app.sql

/**
 * A row of showcase. timestamp is GMT text; revision is left at 0 by the writers; serverJsonString
 * is the showcase as the server sent it.
 */
data class ShowcaseEntity(
    val id: Long,
    val timestamp: String,
    val groupCount: Long,
    val revision: Long,
    val versionCheckTimestamp: Long,
    val serverJsonString: String
)
