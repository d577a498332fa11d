package core.log

import rs.lib.mp.Logger

/** Short name of the debug log, see [Logger.d]. */
object D {
    /**
     * JvmStatic, so Java callers can write D.p(tag, message).
     */
    @JvmStatic
    fun p(tag: String, message: String?) = Logger.d(tag, message)
}
