package rs.lib.android.bitmap

/**
 * Decoded ARGB pixels of one bitmap, owned by the load that made it (key). No GL: the renderer
 * reads pixels, release() frees them.
 */
open class BitmapData(width: Int, height: Int, val key: String) {
    var width = width
        protected set
    var height = height
        protected set

    var pixels: IntArray? = null
        protected set

    var isReleased = false
        private set

    init {
        // Checked before counting, so a rejected size leaves the live count unchanged.
        if (width < 0 || height < 0) throw IllegalArgumentException("bad bitmap size ${width}x$height")
        // Every instance counts as live until release(); one never released stays in the count.
        BitmapManager.onCreated(this)
    }

    /** Frees the pixels. Only the owner (the key the data was made for) may release it, once. */
    fun release(ownerKey: String) {
        if (ownerKey != key) throw IllegalStateException("bitmap $key released by $ownerKey")
        // A second release would count the same data down twice.
        if (isReleased) throw IllegalStateException("bitmap $key released twice")
        isReleased = true
        pixels = null
        BitmapManager.onReleased(this)
    }

    override fun toString(): String = "BitmapData(${width}x$height, key=$key, released=$isReleased)"
}
