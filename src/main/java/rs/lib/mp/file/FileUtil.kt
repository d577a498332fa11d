package rs.lib.mp.file

import java.io.File

object FileUtil {
    /** Deletes a file or a folder with everything in it; true when nothing is left. */
    @JvmStatic
    fun delete(file: File): Boolean {
        if (!file.exists()) return true
        return file.deleteRecursively()
    }
}
