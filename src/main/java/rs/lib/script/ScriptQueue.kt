package rs.lib.script

/**
 * Runs every script added to it side by side, in the order they were added, while it runs:
 * each gets the ticks and the play state and is dropped when it ends. Scripts added before the
 * queue starts wait for [start]. The queue itself ends only when cancelled (which cancels all its
 * scripts) or finished by its owner.
 */
class ScriptQueue : Script() {
    private val scripts = ArrayList<Script>()
    val size: Int
        get() = scripts.size

    fun add(script: Script) {
        // Adding after the queue has ended throws IllegalStateException.
        check(!isFinished) { "queue has ended" }
        scripts.add(script)
        // The play state is set before start, so a paused queue starts its scripts paused.
        script.setPlay(isPlay())
        if (isRunning) startChild(script)
    }

    override fun doStart() {
        // A copy, because a script that ends while starting removes itself from the list.
        for (script in ArrayList(scripts)) {
            if (!script.isStarted) startChild(script)
        }
    }

    private fun startChild(script: Script) {
        // Every started script drops itself from the list when it ends, whether finished or
        // cancelled.
        script.onFinishSignal.add { e -> scripts.remove(e.script) }
        script.start()
        // the first tick only sets a script's clock, so give it the current time at once
        if (tickTime != -1L) script.tick(tickTime)
    }

    override fun tickChildren(time: Long) {
        for (script in ArrayList(scripts)) {
            // A script's tick may end the queue; later scripts then get no tick.
            if (!isRunning) return
            script.tick(time)
        }
    }

    override fun doPlay(play: Boolean) {
        for (script in ArrayList(scripts)) script.setPlay(play)
    }

    override fun doCancel() {
        // A copy, because each cancel removes its script from the list through its listener.
        for (script in ArrayList(scripts)) script.cancel()
        // This also clears scripts added before start, which have no such listener.
        scripts.clear()
    }
}
