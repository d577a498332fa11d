package rs.lib.mp.time

import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * Calendar on GMT: local times (see TimeUtil.toLocal) read as the location's wall clock. Field
 * numbers are java.util.Calendar's (5 day of month, 7 day of week with Sunday = 1).
 */
class IsoCalendar {
    /**
     * GMT has no daylight-saving shifts, so local times read back as they were stored.
     */
    private val calendar = GregorianCalendar(TimeZone.getTimeZone("GMT"))

    fun setTime(time: Long) {
        calendar.timeInMillis = time
    }

    fun getTime(): Long = calendar.timeInMillis

    fun get(field: Int): Int = calendar.get(field)

    /** month runs 1..12; the time of day is cleared */
    fun set(year: Int, month: Int, day: Int) {
        // This drops the earlier time, so the result is midnight of that day.
        calendar.clear()
        // java.util.Calendar months are 0-based, so March is given as 3 and set as 2.
        calendar.set(year, month - 1, day)
    }

    companion object {
        const val DAY_OF_MONTH = 5
    }
}

object IsoDates {
    // java.util.GregorianCalendar is not thread-safe, so each thread keeps its own
    private val calendars = ThreadLocal.withInitial { IsoCalendar() }

    /**
     * Each thread shares one calendar across calls, so callers must set it before reading it.
     */
    @JvmStatic
    fun currentCalendar(): IsoCalendar = calendars.get()

    /** "2024-03-20T14:05:09", no zone mark */
    @JvmStatic
    fun format(time: Long): String {
        // A new calendar for each call, so formatting leaves the thread's shared calendar alone.
        val c = GregorianCalendar(TimeZone.getTimeZone("GMT"))
        c.timeInMillis = time
        return String.format(
            java.util.Locale.US, "%04d-%02d-%02dT%02d:%02d:%02d",
            c.get(GregorianCalendar.YEAR), c.get(GregorianCalendar.MONTH) + 1, c.get(GregorianCalendar.DAY_OF_MONTH),
            c.get(GregorianCalendar.HOUR_OF_DAY), c.get(GregorianCalendar.MINUTE), c.get(GregorianCalendar.SECOND)
        )
    }

    /** Reads what format() writes, with or without a trailing "Z"; malformed -> TimeUtil.UNDEFINED */
    @JvmStatic
    fun parse(text: String?): Long {
        if (text == null) return TimeUtil.UNDEFINED
        // Accepts "T" or a space between date and time. Surrounding whitespace is trimmed. There
        // are no milliseconds.
        val m = Regex("""(\d{4})-(\d{2})-(\d{2})[T ](\d{2}):(\d{2}):(\d{2})Z?""").matchEntire(text.trim())
            ?: return TimeUtil.UNDEFINED
        val v = m.groupValues.drop(1).map { it.toInt() }
        val c = GregorianCalendar(TimeZone.getTimeZone("GMT"))
        c.clear()
        // The fields are set from the text with no range check here.
        c.set(v[0], v[1] - 1, v[2], v[3], v[4], v[5])
        // Milliseconds are dropped by format, so parse(format(1500)) gives 1000.
        return c.timeInMillis
    }
}
