package core.lib

import android.content.Context
import rs.lib.mp.ApplicationContextAccess

/** The app environment; its context is the application context. */
object Env {
    @JvmStatic
    fun get(): Env = this

    /**
     * Always the application context, so it can be kept without holding an activity.
     */
    fun getContext(): Context = ApplicationContextAccess.getContext()
}
