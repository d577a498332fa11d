package app.actor

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.display.PointerEvent
import rs.lib.mp.display.Sprite
import rs.lib.mp.render.gl.GlRenderer
import rs.lib.mp.render.gl.StageView
import java.time.Duration

/** A stage shown by the stand-in view, its ticker running from the main looper. */
class StageKit {
    val renderer = GlRenderer(RuntimeEnvironment.getApplication())
    /**
     * start() attaches the renderer's ticker to the main looper.
     */
    val view = StageView(RuntimeEnvironment.getApplication(), renderer).also { it.start() }
    val stage get() = renderer.stage

    /**
     * The looper is paused, so ticks run only inside idle calls, which advance the clock by ms.
     */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun actor(width: Float = 40f, height: Float = 20f): TestActor {
        val content = DisplayObjectContainer()
        // the shape is centred horizontally and stands on the actor's origin
        content.addChild(Sprite(width, height, 0x336699).also { it.x = -width / 2; it.y = -height })
        // The actor shares the renderer's ticker, so its scripts tick with the stage.
        return TestActor(content).also { it.ticker = renderer.ticker }
    }
}

class TestActor(content: DisplayObjectContainer) : Actor(content) {
    var taps = 0
    override fun doTap(e: PointerEvent) {
        taps++
    }
}

/** Counts the milliseconds it is ticked; finishes by itself after [limit] ms when limit > 0. */
class Walk(actor: Actor, private val limit: Long = 0) : ActorScript(actor) {
    var walked = 0L
    var taps = 0
    override fun doTick(delta: Long) {
        walked += delta
        // A limit of 0 never finishes. With limit 100, the tick that brings walked to 100 or more
        // finishes it.
        if (limit in 1..walked) finish()
    }

    override fun doTap(e: PointerEvent) {
        taps++
    }
}
