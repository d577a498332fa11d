package app.data.local.db.di

import android.content.Context
import app.sql.AppDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import rs.lib.mp.AppContext

/**
 * Holds the app's database; its component is the database itself, opened on first use over the
 * application context.
 */
object Locator {
    const val DATABASE_NAME = "app.db"

    private var driver: SqlDriver? = null
    private var database: AppDatabase? = null

    val component: AppDatabase
        /**
         * After close(), the next read opens the default database file again.
         */
        @Synchronized get() = database ?: open(AppContext.getContext(), DATABASE_NAME)

    /** Opens the database file name (in-memory for null), closing any database open before. */
    @Synchronized
    fun open(context: Context, name: String?): AppDatabase {
        // Closes any earlier driver first, so only one stays open. An AppDatabase handed out
        // before this point is left on a closed driver.
        close()
        // Uses the application context, so the driver keeps no activity alive.
        val d = AndroidSqliteDriver(AppDatabase.Schema, context.applicationContext, name)
        driver = d
        return AppDatabase(d).also { database = it }
    }

    @Synchronized
    fun close() {
        driver?.close()
        driver = null
        database = null
    }
}
