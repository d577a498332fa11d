package rs.lib.mp.time

/** GMT time as stored and sent: epoch milliseconds, written as "2024-03-20T14:05:09Z". */
object Time {
    /**
     * Same reading as TimeUtil.now(). toGmtString(0) gives "1970-01-01T00:00:00Z", which
     * parseGmtString reads back as 0.
     */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /** null for an undefined time */
    @JvmStatic
    fun toGmtString(gmt: Long): String? = if (TimeUtil.isUndefined(gmt)) null else IsoDates.format(gmt) + "Z"

    /** Reads toGmtString's text back; TimeUtil.UNDEFINED for null or malformed text */
    @JvmStatic
    fun parseGmtString(text: String?): Long = IsoDates.parse(text)
}
