package rs.lib.mp.time

import kotlin.math.roundToLong

/**
 * Times are epoch milliseconds. A "local" time is a GMT time shifted by a location's time-zone
 * offset, so that reading it in GMT gives the location's wall clock.
 */
object TimeUtil {
    /** No time given, kept apart from 0 (the epoch, or midnight for a time of day). */
    const val UNDEFINED = Long.MIN_VALUE

    /**
     * Long arithmetic: a Long factor keeps products like h * HOUR_MS from overflowing Int.
     */
    const val MINUTE_MS = 60 * 1000L
    const val HOUR_MS = 60 * MINUTE_MS

    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    @JvmStatic
    fun isUndefined(time: Long): Boolean = time == UNDEFINED

    /** timeZone is the offset from GMT in hours, e.g. 5.5 for India. */
    @JvmStatic
    fun toLocal(gmt: Long, timeZone: Double): Long = gmt + (timeZone * HOUR_MS).roundToLong()

    /** "2024-03-20" -> GMT midnight of that day; null, blank or malformed text -> UNDEFINED. */
    @JvmStatic
    fun parseDate(text: String?): Long {
        // null and whitespace-only text both give UNDEFINED.
        if (text.isNullOrBlank()) return UNDEFINED
        // Month and day may be one or two digits, so "2024-3-5" is accepted.
        val m = Regex("""(\d{4})-(\d{1,2})-(\d{1,2})""").matchEntire(text.trim()) ?: return UNDEFINED
        val (y, mo, d) = m.destructured
        val month = mo.toInt()
        val day = d.toInt()
        // Day 31 passes here even for short months; the calendar check below catches it.
        if (month !in 1..12 || day !in 1..31) return UNDEFINED
        // This is the thread's shared calendar, so it is set in full before reading.
        val calendar = IsoDates.currentCalendar()
        calendar.set(y.toInt(), month, day)
        // A day past the month's end (e.g. 02-30) rolls over; such dates are rejected
        if (calendar.get(IsoCalendar.DAY_OF_MONTH) != day) return UNDEFINED
        return calendar.getTime()
    }

    /** "14:05" or "14:05:30" -> milliseconds since midnight; malformed text -> UNDEFINED. */
    @JvmStatic
    fun parseTime(text: String?): Long {
        if (text.isNullOrBlank()) return UNDEFINED
        // The hour may be one digit, so "7:05" is accepted; seconds are optional.
        val m = Regex("""(\d{1,2}):(\d{2})(?::(\d{2}))?""").matchEntire(text.trim()) ?: return UNDEFINED
        val h = m.groupValues[1].toInt()
        val min = m.groupValues[2].toInt()
        // The seconds group is empty when seconds are left out, so they count as 0.
        val s = m.groupValues[3].ifEmpty { "0" }.toInt()
        if (h > 23 || min > 59 || s > 59) return UNDEFINED
        // Example: "14:05:30" gives 14*3,600,000 + 5*60,000 + 30*1000 = 50,730,000. "0:00" gives
        // 0, not UNDEFINED.
        return h * HOUR_MS + min * MINUTE_MS + s * 1000L
    }
}
