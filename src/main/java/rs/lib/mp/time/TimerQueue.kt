package rs.lib.mp.time

/**
 * Timers run by their owner's clock: [schedule] an action for a time, and each [tick] runs, in
 * time order, every action that is due. Actions may schedule or cancel others while running.
 */
class TimerQueue {
    class Timer internal constructor(val time: Long, internal val action: () -> Unit) {
        var isCancelled = false
            internal set
    }

    private val timers = ArrayList<Timer>()

    fun schedule(time: Long, action: () -> Unit): Timer {
        val timer = Timer(time, action)
        // keep the list sorted; equal times run in the order they were scheduled
        var i = timers.size
        while (i > 0 && timers[i - 1].time > time) i--
        timers.add(i, timer)
        return timer
    }

    fun cancel(timer: Timer) {
        timer.isCancelled = true
        timers.remove(timer)
    }

    fun clear() {
        timers.forEach { it.isCancelled = true }
        timers.clear()
    }

    fun tick(now: Long) {
        while (timers.isNotEmpty() && timers[0].time <= now) {
            val timer = timers.removeAt(0)
            timer.action()
        }
    }
}
