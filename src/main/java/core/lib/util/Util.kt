/*
 * Static helpers for Java callers; assertNotNull throws IllegalArgumentException.
 */
package core.lib.util

object Util {
    /** Null-safe equality. */
    @JvmStatic
    fun equal(a: Any?, b: Any?): Boolean = a == b

    @JvmStatic
    fun assertNotNull(value: Any?, message: String?) {
        if (value == null) throw IllegalArgumentException(message ?: "value is null")
    }
}
