/*
 * Tells a landscape file from a photo by reading the first bytes of a Uri's content and, for zip
 * content, walking the zip's entries. Any read or permission failure gives no result. The stream
 * is opened twice, once for the head and once for the entry scan, because reading the head uses up
 * the first stream.
 */
package yo.host.ui.landscape.open

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream
import yo.lib.gl.stage.landscape.LandscapeManifest

/**
 * Looks into a Uri's content to tell a landscape file (a zip holding a landscape manifest) from a
 * photo (a JPEG, PNG or WebP image, or an image type given by the provider).
 */
class UriInspector {
    class Result(@JvmField val isLandscape: Boolean, @JvmField val isPhoto: Boolean)

    companion object {
        /** null when the content can't be read */
        fun inspect(context: Context, uri: Uri): Result? {
            val resolver = context.contentResolver
            val type = try {
                resolver.getType(uri)
            } catch (e: Exception) {
                null
            }
            return try {
                // A provider that gives no stream makes the whole inspection null, not a negative
                // result.
                val head = resolver.openInputStream(uri)?.use { readHead(it) } ?: return null
                val isLandscape = isZip(head) && resolver.openInputStream(uri)?.use { hasManifest(it) } == true
                // A landscape is never also a photo. Otherwise either the provider's image/ type
                // or the head's bytes is enough, so an image with a wrong type still counts.
                Result(isLandscape, !isLandscape && (type?.startsWith("image/") == true || isImage(head)))
            } catch (e: IOException) {
                null
            } catch (e: SecurityException) {
                null
            }
        }

        private fun readHead(input: InputStream): ByteArray {
            // Twelve bytes cover the longest check, four bytes at offset 8. A shorter stream gives
            // a shorter head.
            val buffer = ByteArray(12)
            var count = 0
            while (count < buffer.size) {
                val n = input.read(buffer, count, buffer.size - count)
                if (n < 0) break
                count += n
            }
            return buffer.copyOf(count)
        }

        /**
         * A head too short for the check fails instead of indexing past its end. For example, a
         * 10-byte head fails the four-byte check at offset 8.
         */
        private fun startsWith(head: ByteArray, vararg bytes: Int, offset: Int = 0): Boolean =
            head.size >= offset + bytes.size && bytes.indices.all { head[offset + it] == bytes[it].toByte() }

        private fun isZip(head: ByteArray) = startsWith(head, 0x50, 0x4B, 0x03, 0x04)

        private fun isImage(head: ByteArray) = startsWith(head, 0xFF, 0xD8, 0xFF) ||
            startsWith(head, 0x89, 0x50, 0x4E, 0x47) ||
            (startsWith(head, 0x52, 0x49, 0x46, 0x46) && startsWith(head, 0x57, 0x45, 0x42, 0x50, offset = 8))

        private fun hasManifest(input: InputStream): Boolean {
            ZipInputStream(input).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: return false
                    // Only the part after the last slash is compared, so the manifest counts in
                    // any folder of the zip.
                    if (entry.name.substringAfterLast('/') == LandscapeManifest.FILE_NAME) return true
                }
            }
        }
    }
}
