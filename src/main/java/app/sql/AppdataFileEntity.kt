package app.sql

/** A row of appdata_file: a downloaded file and when it may be deleted (GMT text). */
data class AppdataFileEntity(
    val path: String,
    val expirationGmt: String
)
