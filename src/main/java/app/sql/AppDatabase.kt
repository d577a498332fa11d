package app.sql

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

/** The app's SQLite database: appdata files and the landscape showcase. */
interface AppDatabase : Transacter {
    val appdata: AppdataQueries

    val showcaseDao: ShowcaseDao

    val groupDao: GroupDao

    companion object {
        /**
         * Schema and factory both hand out the implementation, so callers see only this interface.
         */
        val Schema: SqlDriver.Schema
            get() = AppDatabaseImpl.Schema

        /**
         * Lets callers write AppDatabase(driver).
         */
        operator fun invoke(driver: SqlDriver): AppDatabase = AppDatabaseImpl(driver)
    }
}
