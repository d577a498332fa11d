package base.lib.debug

import rs.lib.mp.ErrorReporter

/**
 * Checks of states that must hold; a failed check is reported (see [ErrorReporter]) and the
 * program goes on.
 */
object Assertions {
    @JvmStatic
    fun check(condition: Boolean, message: String?): Boolean {
        // Never throws. The condition is returned so callers can write "if (!check(...)) return".
        if (!condition) ErrorReporter.report(AssertionError(message ?: "Assertion failed"))
        return condition
    }
}
