/*
 * Java-callable membership test; true when any element equals value.
 */
package shared.lib.util

object ArrayUtils {
    @JvmStatic
    fun <T> contains(array: Array<T>, value: T): Boolean = array.contains(value)
}
