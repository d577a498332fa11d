package rs.lib.mp

import java.io.PrintWriter
import java.io.StringWriter

/**
 * The log: every line goes to logcat (tag [TAG] unless a tag is given) and, while enabled, to
 * [LogBuffer].
 */
object Console {
    const val TAG = "rs"

    @JvmStatic
    fun log(message: String?) = write(android.util.Log.DEBUG, TAG, message)

    @JvmStatic
    fun log(tag: String, message: String?) = write(android.util.Log.DEBUG, tag, message)

    @JvmStatic
    fun info(message: String?) = write(android.util.Log.INFO, TAG, message)

    @JvmStatic
    fun info(tag: String, message: String?) = write(android.util.Log.INFO, tag, message)

    @JvmStatic
    fun warn(message: String?) = write(android.util.Log.WARN, TAG, message)

    @JvmStatic
    fun error(message: String?) = write(android.util.Log.ERROR, TAG, message)

    @JvmStatic
    fun error(tag: String, message: String?) = write(android.util.Log.ERROR, tag, message)

    @JvmStatic
    fun error(t: Throwable) = write(android.util.Log.ERROR, TAG, throwableToString(t))

    @JvmStatic
    fun throwableToString(t: Throwable): String {
        val sw = StringWriter()
        t.printStackTrace(PrintWriter(sw))
        return sw.toString()
    }

    private fun write(priority: Int, tag: String, message: String?) {
        // A null message is logged as the text "null" rather than failing.
        val text = message ?: "null"
        android.util.Log.println(priority, tag, text)
        // Always handed to the buffer, which drops the line unless it is enabled.
        LogBuffer.append(tag, text)
    }
}

/** Logs a warning. */
fun warn(message: String?) = Console.warn(message)

/**
 * The tail of the log kept in memory, for reports sent by the user; [text] grows while [enabled]
 * and keeps its last [MAX_LENGTH] characters.
 */
object LogBuffer {
    const val MAX_LENGTH = 128 * 1024

    @JvmField
    var enabled = false

    @JvmField
    var text = ""

    // Synchronized because lines can arrive from any thread and text is rebuilt on each append.
    @JvmStatic
    @Synchronized
    fun append(tag: String, message: String) {
        // While disabled nothing is kept, not even a tail.
        if (!enabled) return
        var s = text + tag + ": " + message + "\n"
        // Keeps the last MAX_LENGTH characters: 131073 characters become the last 131072, so the
        // first kept line may start in its middle.
        if (s.length > MAX_LENGTH) s = s.substring(s.length - MAX_LENGTH)
        text = s
    }
}
