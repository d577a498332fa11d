package app.core.landscape.data.storage

import lib.mp.core.data.landscape.LandscapeServer
import rs.lib.mp.ApplicationContextAccess
import java.io.File

/**
 * Where downloaded landscapes live: one folder per short id under [rootDir] (by default
 * "landscapes" in the app's files folder), and where their files are on the server.
 */
object LandscapeStorage {
    /**
     * Null until first read or set; the first read fills in the default.
     */
    private var root: File? = null

    @JvmStatic
    var rootDir: File
        get() = root ?: File(ApplicationContextAccess.getContext().filesDir, "landscapes").also { root = it }
        set(value) {
            root = value
        }

    @JvmStatic
    fun getLocalDir(shortId: String): String {
        // Refuses an empty id, ".", ".." and ids with "/", so every id names one folder directly
        // under rootDir.
        require(shortId.isNotEmpty() && !shortId.contains('/') && shortId != "." && shortId != "..") {
            "bad landscape short id \"$shortId\""
        }
        return File(rootDir, shortId).absolutePath
    }

    @JvmStatic
    fun getRemoteFileUrl(shortId: String, fileName: String): String = LandscapeServer.getFileUrl(shortId, fileName)
}
