/*
 * Reads showcase rows ordered by id, inserts one with the caller's id, and empties the table.
 */
package app.sql

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface ShowcaseDao : Transacter {
    fun getShowcases(): Query<ShowcaseEntity>

    fun insert(id: Long, timestamp: String, groupCount: Long, revision: Long, versionCheckTimestamp: Long, serverJsonString: String)

    fun deleteAll()
}
