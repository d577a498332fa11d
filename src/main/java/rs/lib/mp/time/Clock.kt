package rs.lib.mp.time

/** A clock: update() takes a system reading and keeps it as the clock's time. */
class Clock {
    /**
     * Stays UNDEFINED until the first update or read.
     */
    var time = TimeUtil.UNDEFINED
        private set

    /**
     * The returned value is the reading passed in.
     */
    fun update(systemTime: Long): Long {
        time = systemTime
        return time
    }

    /**
     * Every read also moves the clock's time to the system clock.
     */
    fun read(): Long = update(System.currentTimeMillis())

    companion object {
        /** the default clock's reading */
        @JvmStatic
        fun now(): Long = Clocks.default.read()
    }
}

object Clocks {
    @JvmStatic
    val default = Clock()
}
