package rs.lib.android.bitmap

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException

/**
 * Bitmap data sized before its pixels are read (from a PNG header), then filled by decoding the
 * asset or file; a decode that fails or gives another size is an IOException.
 */
class TextureBitmapData private constructor(width: Int, height: Int, key: String) : BitmapData(width, height, key) {

    fun loadAsset(assetManager: AssetManager, path: String) {
        val bitmap = assetManager.open(path).use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("can't decode asset $path")
        fill(bitmap, path)
    }

    fun loadFile(path: String) {
        val bitmap = BitmapFactory.decodeFile(path) ?: throw IOException("can't decode file $path")
        fill(bitmap, path)
    }

    private fun fill(bitmap: Bitmap, path: String) {
        try {
            if (bitmap.width != width || bitmap.height != height) {
                throw IOException("$path is ${bitmap.width}x${bitmap.height}, its header says ${width}x$height")
            }
            copyFrom(bitmap)
        } finally {
            bitmap.recycle()
        }
    }

    internal fun copyFrom(bitmap: Bitmap) {
        val p = IntArray(width * height)
        bitmap.getPixels(p, 0, width, 0, 0, width, height)
        pixels = p
    }

    companion object {
        @JvmStatic
        fun forSize(width: Int, height: Int, key: String): TextureBitmapData {
            if (width <= 0 || height <= 0 || width.toLong() * height > Int.MAX_VALUE) {
                throw IOException("bad bitmap size ${width}x$height, key=$key")
            }
            return TextureBitmapData(width, height, key)
        }
    }
}
