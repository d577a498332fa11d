package rs.lib.mp.time

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher

/**
 * Frame clock of a stage. Its driver (the stage view, on the main looper) calls [tick] with the
 * current time; the ticker then sets [time] and [delta] and fires [onTick], and fires [tick30]
 * at most about 30 times a second.
 */
class Ticker {
    /** Time of the last tick in ms (the driver's clock); -1 before the first tick. */
    var time: Long = -1
        private set

    /** Milliseconds since the previous tick, 0 on the first one. */
    @JvmField
    var delta: Long = 0

    @JvmField
    val onTick = EventDispatcher<Event>()

    @JvmField
    val tick30 = EventDispatcher<Event>()

    private var lastTick30 = -1L
    private val tickEvent = Event("tick")
    private val tick30Event = Event("tick30")

    fun tick(now: Long) {
        // Time must not go backwards; equal times are allowed and give a delta of 0.
        if (time != -1L && now < time) throw IllegalArgumentException("time goes back: $now < $time")
        // The first tick has no earlier time, so its delta is 0.
        delta = if (time == -1L) 0 else now - time
        time = now
        onTick.dispatch(tickEvent)
        // The first tick always fires tick30. With ticks at 0, 16 and 33 ms, it fires at 0 and 33.
        if (lastTick30 == -1L || now - lastTick30 >= TICK30_MS) {
            // Spacing counts from the tick that fired, not from a fixed 33 ms grid.
            lastTick30 = now
            tick30.dispatch(tick30Event)
        }
    }

    companion object {
        /** Minimum spacing of [tick30] events. */
        const val TICK30_MS = 33L
    }
}
