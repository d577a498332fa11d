package app.sql

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface AppdataQueries : Transacter {
    /**
     * Every row, in no set order.
     */
    fun getFiles(): Query<AppdataFileEntity>

    /** adds the file, or moves its expiration when it is already there */
    fun setFileExpiration(path: String, expirationGmt: String)
}
