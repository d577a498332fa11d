package app.sql

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface GroupDao : Transacter {
    fun <T : Any> getGroups(mapper: (id: Long, groupId: Long, showcaseId: Long, serverJson: String, json: String) -> T): Query<T>

    /** rows in insertion order */
    fun getGroups(): Query<GroupEntity>

    fun insert(groupId: Long, showcaseId: Long, serverJson: String, json: String)

    fun deleteAll()
}
