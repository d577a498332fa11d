package rs.lib.android.bitmap

import android.graphics.Bitmap

object TextureUtil {
    /** Copies the bitmap's pixels into BitmapData owned by key; the bitmap itself is left as is. */
    @JvmStatic
    fun toBitmapData(bitmap: Bitmap, key: String): BitmapData {
        // A bitmap with zero width or height makes forSize throw an IOException.
        val data = TextureBitmapData.forSize(bitmap.width, bitmap.height, key)
        data.copyFrom(bitmap)
        return data
    }
}
