package yo.lib.gl.town.train

import rs.lib.mp.event.Event
import yo.lib.gl.stage.landscape.LandscapeView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * A row of coupled [Van]s moving together at [vx] (pixels per second, + to the right, where the
 * first van leads). [go] speeds it up to a speed (state [STATE_ACCELERATE], then [STATE_CRUISE]),
 * [brake] slows it down to a stop (state [STATE_BRAKE], then [STATE_STAND]); the speed changes by
 * [acceleration] pixels per second in each second. Once started it runs on the landscape's ticker
 * while the landscape plays, moving the vans and handing them the time step.
 */
open class Train(val landscapeView: LandscapeView) {
    val vans = ArrayList<Van>()
    var state = STATE_STAND
        private set
    var vx = 0f
        private set
    /** The speed the last [go] asked for. */
    var cruiseSpeed = 0f
        private set
    var acceleration = 40f
    private var targetVx = 0f
    private val onTick: (Event) -> Unit = {
        val context = landscapeView.getContext()
        if (context.isPlay()) tick(context.ticker.delta)
    }

    /** Couples the van behind the last one, at the same depth. */
    fun add(van: Van) {
        val last = vans.lastOrNull()
        if (last != null) {
            // The new van is placed its own attachX behind the last one. Example: last at x 500
            // and attachX 120 put it at 380. The first van keeps its position.
            van.worldZ = last.worldZ
            van.worldX = last.worldX - van.attachX
        }
        vans.add(van)
    }

    fun go(speed: Float) {
        targetVx = speed
        cruiseSpeed = abs(speed)
        // Exact match: asking for the current speed cruises at once.
        state = if (vx == speed) STATE_CRUISE else STATE_ACCELERATE
    }

    fun brake() {
        targetVx = 0f
        state = if (vx == 0f) STATE_STAND else STATE_BRAKE
    }

    fun start() {
        landscapeView.getContext().ticker.onTick.add(onTick)
    }

    fun stop() {
        landscapeView.getContext().ticker.onTick.remove(onTick)
    }

    fun tick(delta: Long) {
        if (vx != targetVx) {
            // Example: acceleration 40 and delta 16 ms give a step of 0.64 px/s. min and max stop
            // it at the target, so it never overshoots.
            val step = acceleration * delta / 1000f
            vx = if (vx < targetVx) min(targetVx, vx + step) else max(targetVx, vx - step)
            // The state changes only on reaching the target: STAND at 0, CRUISE otherwise.
            if (vx == targetVx) state = if (vx == 0f) STATE_STAND else STATE_CRUISE
        }
        // Moves at the speed just updated. Example: 100 px/s over 16 ms is 1.6 px.
        val dx = vx * delta / 1000f
        // Iterates a copy, so a van's tick may change the list.
        for (van in vans.toList()) {
            van.worldX = van.worldX + dx
            van.tick(delta)
        }
    }

    companion object {
        const val STATE_STAND = 0
        const val STATE_ACCELERATE = 1
        const val STATE_CRUISE = 2
        const val STATE_BRAKE = 3
    }
}
