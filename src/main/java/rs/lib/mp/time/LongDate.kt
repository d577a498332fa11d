package rs.lib.mp.time

/** A date held as GMT epoch milliseconds in a Long. */
object LongDate {
    /**
     * This is the current system time, already GMT epoch milliseconds.
     */
    @JvmStatic
    fun createGmt(): Long = System.currentTimeMillis()

    /** "2024-03-20T14:05:09" (GMT, no zone mark); null for null or undefined */
    @JvmStatic
    fun format(time: Long?): String? {
        // Both null and UNDEFINED give null, so callers can skip the field.
        if (time == null || TimeUtil.isUndefined(time)) return null
        return IsoDates.format(time)
    }
}
