package rs.lib.mp.time

/**
 * Timers run by their owner's clock: [schedule] an action for a time, and each [tick] runs, in
 * time order, every action that is due. Actions may schedule others while running.
 */
class TimerQueue {
    private class Timer(val time: Long, val action: () -> Unit)

    private val timers = ArrayList<Timer>()

    fun schedule(time: Long, action: () -> Unit) {
        // keep the list sorted; equal times run in the order they were scheduled
        var i = timers.size
        /**
         * Scanning from the end stops at equal times, so a new timer goes after its equals.
         */
        while (i > 0 && timers[i - 1].time > time) i--
        timers.add(i, Timer(time, action))
    }

    fun clear() {
        timers.clear()
    }

    fun tick(now: Long) {
        // A timer added during tick at or before now also runs in this same tick.
        while (timers.isNotEmpty() && timers[0].time <= now) {
            // The timer is removed before its action runs, so a throwing action is not run again.
            timers.removeAt(0).action()
        }
    }
}
