package rs.lib.mp

/**
 * Tagged logging on top of [Console]; the app's several logger names point here.
 */
object Logger {
    @JvmStatic
    fun d(tag: String, message: String?) = Console.log(tag, message)

    @JvmStatic
    fun i(tag: String, message: String?) = Console.info(tag, message)

    @JvmStatic
    fun log(message: String?) = Console.log(message)

    @JvmStatic
    fun log(tag: String, message: String?) = Console.log(tag, message)

    /** Logs a String.format() of [format] with [args]. */
    @JvmStatic
    fun logf(tag: String, format: String, vararg args: Any?) = Console.log(tag, String.format(format, *args))

    @JvmStatic
    fun warn(message: String?) = Console.warn(message)

    /**
     * Logs the full stack trace under the default tag.
     */
    @JvmStatic
    fun error(t: Throwable) = Console.error(t)
}
