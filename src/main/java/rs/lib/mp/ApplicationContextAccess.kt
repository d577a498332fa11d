package rs.lib.mp

import android.annotation.SuppressLint
import android.content.Context

/**
 * Holds the application context. The host app hands it over at start with [setContext]; until
 * then the running application (as Android's ActivityThread knows it) is used.
 */
object ApplicationContextAccess {
    @SuppressLint("StaticFieldLeak")
    private var context: Context? = null

    @JvmStatic
    fun setContext(value: Context) {
        // Keeps the application context, which outlives any activity passed in; the value itself
        // is used when it has none.
        val appContext = value.applicationContext ?: value
        context = appContext
        // The layout flags are refreshed each time a context is set.
        Config.updateLayout(appContext.resources)
    }

    @JvmStatic
    fun getContext(): Context {
        context?.let { return it }
        val app = currentApplication() ?: throw IllegalStateException("Application context not set")
        // The fallback is stored, so later calls skip the reflection.
        setContext(app)
        return app
    }

    @JvmStatic
    fun hasContext(): Boolean = context != null || currentApplication() != null

    private fun currentApplication(): Context? = try {
        // Reflection on a hidden platform class; any failure counts as no application.
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
    } catch (e: Exception) {
        null
    }
}

/** The application context under the name some callers use. */
typealias AppContext = ApplicationContextAccess
