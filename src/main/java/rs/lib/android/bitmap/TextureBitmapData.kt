package rs.lib.android.bitmap

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException

/**
 * Bitmap data whose storage is sized before its pixels are read (from a PNG header), then filled
 * by decoding the asset or file; a decode that fails or gives another size is an IOException.
 */
class TextureBitmapData private constructor(width: Int, height: Int, key: String, storage: IntArray) :
    BitmapData(width, height, key) {
    init {
        // The storage is in place before any decode, so copyFrom has somewhere to write.
        pixels = storage
    }

    fun loadAsset(assetManager: AssetManager, path: String) = fill(path) {
        assetManager.open(path).use { BitmapFactory.decodeStream(it) }
    }

    fun loadFile(path: String) = fill(path) { BitmapFactory.decodeFile(path) }

    // A failed load releases the storage, since nobody else gets hold of it
    private fun fill(path: String, decode: () -> Bitmap?) {
        try {
            // A null decode means the image could not be read; it becomes an IOException so the
            // storage is released.
            val bitmap = decode() ?: throw IOException("can't decode $path")
            try {
                // The storage was sized from the header; pixels of any other size would not fit
                // it.
                if (bitmap.width != width || bitmap.height != height) {
                    throw IOException("$path is ${bitmap.width}x${bitmap.height}, its header says ${width}x$height")
                }
                copyFrom(bitmap)
            } finally {
                // Recycled on success and failure alike; only the copied pixels are kept.
                bitmap.recycle()
            }
        } catch (e: IOException) {
            // Released under its own key, which is always the owner.
            release(key)
            throw e
        }
    }

    internal fun copyFrom(bitmap: Bitmap) {
        val p = checkNotNull(pixels) { "bitmap $key released" }
        // The stride equals width, so rows are packed with no padding.
        bitmap.getPixels(p, 0, width, 0, 0, width, height)
    }

    companion object {
        @JvmStatic
        fun forSize(width: Int, height: Int, key: String): TextureBitmapData {
            // The product is taken as a Long because 50000 x 50000 is 2.5e9 pixels, which
            // overflows Int.
            if (width <= 0 || height <= 0 || width.toLong() * height > Int.MAX_VALUE) {
                throw IOException("bad bitmap size ${width}x$height, key=$key")
            }
            // allocated first, so running out of memory leaves nothing registered
            val storage = IntArray(width * height)
            return TextureBitmapData(width, height, key, storage)
        }
    }
}
