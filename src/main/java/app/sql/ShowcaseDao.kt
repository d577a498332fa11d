package app.sql

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface ShowcaseDao : Transacter {
    fun <T : Any> getShowcases(
        mapper: (id: Long, timestamp: String, groupCount: Long, revision: Long, versionCheckTimestamp: Long, serverJsonString: String) -> T
    ): Query<T>

    fun getShowcases(): Query<ShowcaseEntity>

    fun insert(id: Long, timestamp: String, groupCount: Long, revision: Long, versionCheckTimestamp: Long, serverJsonString: String)

    fun deleteAll()
}
