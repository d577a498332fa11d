package rs.lib.mp.time

/**
 * A clock whose readings may run shifted from the system time by offsetMs (debug time travel).
 * update() takes a system reading and keeps the shifted one as the clock's time.
 */
class Clock {
    var offsetMs = 0L

    var time = TimeUtil.UNDEFINED
        private set

    fun update(systemTime: Long): Long {
        time = systemTime + offsetMs
        return time
    }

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
