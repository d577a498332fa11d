/*
 * Reads and writes showcase_group rows; insert takes no row id because SQLite assigns it.
 */
package app.sql

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface GroupDao : Transacter {
    /** rows in insertion order */
    fun getGroups(): Query<GroupEntity>

    fun insert(groupId: Long, showcaseId: Long, serverJson: String, json: String)

    fun deleteAll()
}
