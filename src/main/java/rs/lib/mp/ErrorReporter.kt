package rs.lib.mp

/**
 * Reports unexpected states. Details put beforehand are attached to the next report and then
 * cleared; a report goes to the log as an error with its details and stack trace.
 */
class ErrorReporter {
    companion object {
        private val details = LinkedHashMap<String, String?>()

        @JvmStatic
        fun putDetail(key: String, value: Any?) {
            // A null value is stored as null; a repeated key replaces the earlier value.
            synchronized(details) { details[key] = value?.toString() }
        }

        @JvmStatic
        fun setExtra(key: String, value: Any?) = putDetail(key, value)

        @JvmStatic
        fun report(t: Throwable) {
            // Details are copied and cleared under one lock. Each detail then goes to exactly one
            // report, even when several threads report at once.
            val attached = synchronized(details) {
                val copy = LinkedHashMap(details)
                details.clear()
                copy
            }
            val text = StringBuilder("Report: ").append(t.toString())
            // Details appear in the order their keys were first put.
            for ((k, v) in attached) text.append("\n  ").append(k).append("=").append(v)
            text.append("\n").append(Console.throwableToString(t))
            // Logged at error level under the tag ErrorReporter, not the default tag.
            Console.error("ErrorReporter", text.toString())
        }

        @JvmStatic
        fun reportException(t: Throwable) = report(t)
    }
}

/**
 * The reporting calls under the names the app uses; parameters are the details of the next
 * report.
 */
object Log {
    @JvmStatic
    fun setParam(key: String, value: Any?) = ErrorReporter.putDetail(key, value)

    @JvmStatic
    fun putValue(key: String, value: Any?) = ErrorReporter.putDetail(key, value)

    @JvmStatic
    fun addReportParam(key: String, value: Any?) = ErrorReporter.putDetail(key, value)

    @JvmStatic
    fun putReportParam(key: String, value: Any?) = ErrorReporter.putDetail(key, value)

    @JvmStatic
    fun addContext(key: String, value: Any?) = ErrorReporter.putDetail(key, value)

    @JvmStatic
    fun report(t: Throwable) = ErrorReporter.report(t)

    @JvmStatic
    fun reportError(t: Throwable) = ErrorReporter.report(t)

    @JvmStatic
    fun error(t: Throwable) = ErrorReporter.report(t)

    @JvmStatic
    fun e(t: Throwable) = ErrorReporter.report(t)
}
