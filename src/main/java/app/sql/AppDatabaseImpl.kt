/*
 * Implements the database over a SQLDelight driver: the database and each of its three query
 * objects share one driver, and the schema object creates the three tables at version 1. Each read
 * builds a Query with its own id and a listener list. Each write executes a statement with a fixed
 * id and then calls notifyQueries on that list, so listening queries re-run after the change.
 * Cursor columns are read by position in SELECT order and forced non-null, which the NOT NULL
 * columns allow.
 */
package app.sql

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Each query object gets this database so that its notifyQueries lambda can reach the listener
 * list through database.<queries>.<list>.
 */
internal class AppDatabaseImpl(driver: SqlDriver) : TransacterImpl(driver), AppDatabase {
    override val appdata: AppdataQueriesImpl = AppdataQueriesImpl(this, driver)
    override val showcaseDao: ShowcaseDaoImpl = ShowcaseDaoImpl(this, driver)
    override val groupDao: GroupDaoImpl = GroupDaoImpl(this, driver)

    object Schema : SqlDriver.Schema {
        // The driver compares this with the version stored in the file: a new file gets create,
        // and an older one gets migrate.
        override val version: Int
            get() = 1

        override fun create(driver: SqlDriver) {
            // A null identifier leaves the statement uncached, and 0 means it binds no parameters.
            driver.execute(null, """
                |CREATE TABLE appdata_file (
                |  path TEXT NOT NULL PRIMARY KEY,
                |  expiration_gmt TEXT NOT NULL
                |)
                """.trimMargin(), 0)
            driver.execute(null, """
                |CREATE TABLE showcase (
                |  id INTEGER NOT NULL PRIMARY KEY,
                |  timestamp TEXT NOT NULL,
                |  group_count INTEGER NOT NULL,
                |  revision INTEGER NOT NULL,
                |  version_check_timestamp INTEGER NOT NULL,
                |  server_json TEXT NOT NULL
                |)
                """.trimMargin(), 0)
            // With AUTOINCREMENT, SQLite picks the row id and never reuses one, so
            // GroupDaoImpl.insert leaves id out.
            driver.execute(null, """
                |CREATE TABLE showcase_group (
                |  id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                |  group_id INTEGER NOT NULL,
                |  showcase_id INTEGER NOT NULL,
                |  server_json TEXT NOT NULL,
                |  json TEXT NOT NULL
                |)
                """.trimMargin(), 0)
        }

        // version 1 is the first and only schema: any migration asked for is unknown
        override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
            throw IllegalStateException("no migration from schema $oldVersion to $newVersion")
        }
    }
}

internal class AppdataQueriesImpl(private val database: AppDatabaseImpl, private val driver: SqlDriver) :
    TransacterImpl(driver), AppdataQueries {
    /**
     * Holds the getFiles queries that have listeners; notifyQueries reads this list to tell them
     * to re-run.
     */
    internal val getFiles: MutableList<Query<*>> = copyOnWriteList()

    override fun getFiles(): Query<AppdataFileEntity> =
        Query(1001, getFiles, driver, "Appdata.sq", "getFiles", "SELECT path, expiration_gmt FROM appdata_file") { cursor ->
            AppdataFileEntity(cursor.getString(0)!!, cursor.getString(1)!!)
        }

    override fun setFileExpiration(path: String, expirationGmt: String) {
        // path is the primary key, so calling this twice for "a" with different expirations leaves
        // one row holding the second expiration.
        driver.execute(1002, "INSERT OR REPLACE INTO appdata_file (path, expiration_gmt) VALUES (?, ?)", 2) {
            bindString(1, path)
            bindString(2, expirationGmt)
        }
        notifyQueries(1002) { database.appdata.getFiles }
    }
}

internal class ShowcaseDaoImpl(private val database: AppDatabaseImpl, private val driver: SqlDriver) :
    TransacterImpl(driver), ShowcaseDao {
    internal val getShowcases: MutableList<Query<*>> = copyOnWriteList()

    override fun getShowcases(): Query<ShowcaseEntity> = Query(
        2001, getShowcases, driver, "ShowcaseDao.sq", "getShowcases",
        "SELECT id, timestamp, group_count, revision, version_check_timestamp, server_json FROM showcase ORDER BY id"
    ) { cursor: SqlCursor ->
        ShowcaseEntity(cursor.getLong(0)!!, cursor.getString(1)!!, cursor.getLong(2)!!, cursor.getLong(3)!!, cursor.getLong(4)!!, cursor.getString(5)!!)
    }

    override fun insert(id: Long, timestamp: String, groupCount: Long, revision: Long, versionCheckTimestamp: Long, serverJsonString: String) {
        // id is bound explicitly, so an id already in the table breaks the primary key and the
        // insert fails instead of replacing the row.
        driver.execute(
            2002,
            "INSERT INTO showcase (id, timestamp, group_count, revision, version_check_timestamp, server_json) VALUES (?, ?, ?, ?, ?, ?)", 6
        ) {
            bindLong(1, id)
            bindString(2, timestamp)
            bindLong(3, groupCount)
            bindLong(4, revision)
            bindLong(5, versionCheckTimestamp)
            bindString(6, serverJsonString)
        }
        notifyQueries(2002) { database.showcaseDao.getShowcases }
    }

    override fun deleteAll() {
        // Only showcase is emptied; rows in showcase_group stay as they are.
        driver.execute(2003, "DELETE FROM showcase", 0)
        notifyQueries(2003) { database.showcaseDao.getShowcases }
    }
}

internal class GroupDaoImpl(private val database: AppDatabaseImpl, private val driver: SqlDriver) :
    TransacterImpl(driver), GroupDao {
    internal val getGroups: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Since AUTOINCREMENT ids only grow, ORDER BY id returns the rows in insertion order.
     */
    override fun getGroups(): Query<GroupEntity> =
        Query(3001, getGroups, driver, "GroupDao.sq", "getGroups", "SELECT id, group_id, showcase_id, server_json, json FROM showcase_group ORDER BY id") { cursor ->
            GroupEntity(cursor.getLong(0)!!, cursor.getLong(1)!!, cursor.getLong(2)!!, cursor.getString(3)!!, cursor.getString(4)!!)
        }

    override fun insert(groupId: Long, showcaseId: Long, serverJson: String, json: String) {
        driver.execute(3002, "INSERT INTO showcase_group (group_id, showcase_id, server_json, json) VALUES (?, ?, ?, ?)", 4) {
            bindLong(1, groupId)
            bindLong(2, showcaseId)
            bindString(3, serverJson)
            bindString(4, json)
        }
        notifyQueries(3002) { database.groupDao.getGroups }
    }

    override fun deleteAll() {
        driver.execute(3003, "DELETE FROM showcase_group", 0)
        notifyQueries(3003) { database.groupDao.getGroups }
    }
}
