package rs.lib.mp

import android.content.res.Resources
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import rs.lib.mp.thread.ThreadController

/**
 * What the code needs to know about the device it runs on: screen density, threads, and the
 * network setup done once by [init] before the first download.
 */
object Platform {
    private var initialized = false

    @JvmStatic
    fun instance(): Platform = this

    /** Installs a cookie store for HTTP connections (kept across downloads); runs once. */
    @Synchronized
    fun init() {
        // The check runs under the lock, so concurrent calls install at most once.
        if (initialized) return
        initialized = true
        // A cookie handler already set is kept. ACCEPT_ORIGINAL_SERVER accepts cookies only from
        // the server that sent them.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER))
        }
    }

    @JvmStatic
    fun getThreadController(): ThreadController = MainThread.getController()

    private fun resources(): Resources =
        if (ApplicationContextAccess.hasContext()) ApplicationContextAccess.getContext().resources else Resources.getSystem()

    /** Pixels per density-independent pixel, e.g. 2 on a 320 dpi screen. */
    @JvmStatic
    fun getDensity(): Float = resources().displayMetrics.density

    @JvmStatic
    fun dpiScale(): Float = getDensity()

    /** Dots per inch of the screen, e.g. 320. */
    @JvmStatic
    fun getDpi(): Int = resources().displayMetrics.densityDpi

    /** A line about the live threads, for error reports. */
    @JvmStatic
    fun getThreadsInfo(): String {
        // This collects every thread's stack trace only to read the names, so it is not cheap.
        val threads = Thread.getAllStackTraces().keys
        return "threads=${threads.size}: " + threads.joinToString(", ") { it.name }
    }
}

/** Screen density classes; [ids] are their resource qualifiers, indexed by dpi id. */
class Dpi {
    companion object {
        val ids = arrayOf("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi")

        private val dpis = intArrayOf(120, 160, 240, 320, 480, 640)

        /** The dpi id of a densityDpi value: the nearest class at or above it, at most xxxhdpi. */
        @JvmStatic
        fun idForDensityDpi(densityDpi: Int): Int {
            // Example: 200 dpi gives 2 (hdpi), exactly 160 gives 1, and 800 falls back to 5
            // (xxxhdpi).
            for (i in dpis.indices) if (densityDpi <= dpis[i]) return i
            return dpis.size - 1
        }
    }
}
