package rs.lib.script

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher

/**
 * A piece of behaviour driven by ticks. Life cycle: [start], then [tick] with the current time
 * (the script works out the delta itself and gets no delta while paused), until it ends exactly
 * once, either by [finish] or by [cancel]. Ending fires the finish callback and [onFinishSignal]
 * in both cases; [isCancelled] tells them apart. A script may run one [subScript], which gets the
 * same ticks and play state and is cancelled with it.
 */
open class Script {
    class ScriptEvent(type: String, @JvmField val script: Script) : Event(type)

    @JvmField
    val onFinishSignal = EventDispatcher<ScriptEvent>()

    var isStarted = false
        private set
    var isRunning = false
        private set
    var isFinished = false
        private set
    var isCancelled = false
        private set
    var subScript: Script? = null
        private set

    private var play = true
    private var lastTickTime = -1L

    /** Time given to the latest [tick], -1 before the first. */
    protected val tickTime: Long
        get() = lastTickTime
    private var onFinishCallback: ((Script) -> Unit)? = null

    fun setOnFinishCallbackFun(callback: ((Script) -> Unit)?) {
        onFinishCallback = callback
    }

    fun isPlay(): Boolean = play

    fun setPlay(value: Boolean) {
        // Setting the same state again does nothing, so doPlay only sees real changes.
        if (play == value) return
        play = value
        // The sub script follows even when this script is not running.
        subScript?.setPlay(value)
        // doPlay runs only while running; before start or after the end only the flag changes.
        if (isRunning) doPlay(value)
    }

    fun start() {
        // A script runs once; a second start throws IllegalStateException.
        check(!isStarted) { "script already started: $this" }
        isStarted = true
        isRunning = true
        doStart()
    }

    /**
     * Advances the script to [time] (ms, a ticker's clock).
     */
    fun tick(time: Long) {
        if (!isRunning) return
        val last = lastTickTime
        // The time is stored even when paused, so after resuming the paused span is never counted
        // as a delta.
        lastTickTime = time
        // inner scripts get every tick, so their clocks don't count a pause either
        tickChildren(time)
        // A child's tick may end this script, so isRunning is checked again. The first tick only
        // sets the clock.
        if (!isRunning || !play || last == -1L) return
        val delta = time - last
        // Equal times give no doTick, so doTick always gets a positive delta.
        if (delta <= 0) return
        doTick(delta)
    }

    protected open fun tickChildren(time: Long) {
        subScript?.tick(time)
    }

    /**
     * Ends the script as done; does nothing once it has ended.
     */
    fun finish() {
        if (isFinished) return
        end(false)
    }

    /**
     * Ends the script as cancelled (a script that was never started ends too); does nothing once
     * it has ended.
     */
    fun cancel() {
        if (isFinished) return
        // Set before the sub script and doCancel run, so they and the listeners see isCancelled.
        isCancelled = true
        subScript?.cancel()
        // A never-started script gets no doCancel but still ends and fires its callbacks.
        if (isRunning) doCancel()
        end(true)
    }

    /**
     * Runs [script] as the sub script, cancelling the one before. It is cleared when it ends.
     */
    fun runSubScript(script: Script) {
        // The old sub script is cancelled while still stored, so its callback clears the field
        // before the new one is set.
        subScript?.cancel()
        subScript = script
        script.setPlay(play)
        // The identity check stops an ended old script from clearing a newer one.
        script.setOnFinishCallbackFun { if (subScript === it) subScript = null }
        // The play state is set before start, so doStart sees it.
        script.start()
        // The first tick only sets the sub script's clock, so it starts counting from now.
        if (lastTickTime != -1L) script.tick(lastTickTime)
    }

    private fun end(cancelled: Boolean) {
        // The flags are set before doFinish and the listeners, so they see an ended script.
        isRunning = false
        isFinished = true
        // Only a finished script gets doFinish; a cancelled one had doCancel.
        if (!cancelled) doFinish()
        // The callback runs before the signal listeners.
        onFinishCallback?.invoke(this)
        onFinishSignal.dispatch(ScriptEvent(EVENT_FINISH, this))
    }

    protected open fun doStart() {}

    protected open fun doTick(delta: Long) {}

    protected open fun doPlay(play: Boolean) {}

    protected open fun doCancel() {}

    protected open fun doFinish() {}

    override fun toString(): String = javaClass.simpleName + (if (isCancelled) "(cancelled)" else if (isFinished) "(finished)" else "")

    companion object {
        const val EVENT_FINISH = "finish"
    }
}
