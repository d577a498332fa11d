package kit.base.debug

import base.lib.debug.Assertions

/** The name some callers use for [Assertions]. */
object DebugAssert {
    /**
     * Never throws. It returns the condition, as Assertions.check does.
     */
    @JvmStatic
    fun check(condition: Boolean, message: String?): Boolean = Assertions.check(condition, message)
}
