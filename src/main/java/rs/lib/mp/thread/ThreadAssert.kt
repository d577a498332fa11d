package rs.lib.mp.thread

import rs.lib.mp.MainThread

/** Checks that the caller runs on the main thread. */
object ThreadAssert {
    @JvmStatic
    fun check() {
        // Throws IllegalStateException, naming both threads, when called off the main looper.
        MainThread.getController().checkThread()
    }
}

/** Same check under the name some callers use. */
object ThreadCheck {
    /**
     * This only delegates to ThreadAssert.check, so both names make the same check.
     */
    @JvmStatic
    fun assertMainThread() {
        ThreadAssert.check()
    }
}
