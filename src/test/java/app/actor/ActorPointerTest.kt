/*
 * Sends touches to the StageKit view, and one pointer event straight to the stage, to check how an
 * actor tells presses, taps, drags and misses apart.
 */
package app.actor

import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.Config
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.display.PointerEvent

@RunWith(RobolectricTestRunner::class)
class ActorPointerTest {
    private val kit = StageKit()
    private val actor = kit.actor(40f, 20f)
    private val script = Walk(actor)
    private val tapEvents = ArrayList<PointerEvent>()
    private var dragScripts = 0

    @Before
    fun setUp() {
        // With a threshold of 8, the tap test's move of 5 across and 4 down stays a press, while
        // the 30-pixel move becomes a drag.
        Config.dragThreshold = 8
        // the actor sits at (100, 100) inside a layer shifted by 50, so on screen at (150, 100)
        val layer = DisplayObjectContainer()
        layer.x = 50f
        kit.stage.addChild(layer)
        actor.x = 100f
        actor.y = 100f
        actor.setInteractive(true)
        // With the 40 by 20 content under the 100 cap, the hit rect covers screen x 130 to 170 and
        // y 90 to 110.
        actor.autoSizeAndHitArea(100, 100)
        actor.createDragScript = { a -> dragScripts++; Walk(a) }
        actor.onTap.add { tapEvents.add(it) }
        layer.addChild(actor)
        actor.runScript(script)
    }

    private fun touch(action: Int, x: Float, y: Float): Boolean {
        val t = SystemClock.uptimeMillis()
        return kit.view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    @Test
    fun pressAndReleaseOnTheActorIsATap() {
        touch(MotionEvent.ACTION_DOWN, 155f, 95f)
        assertTrue(actor.isPressed())
        // The press alone creates one drag script, before any movement.
        assertEquals(1, dragScripts)
        assertNotNull(actor.dragScript)
        touch(MotionEvent.ACTION_MOVE, 160f, 99f)
        assertFalse(actor.isDragged())
        touch(MotionEvent.ACTION_UP, 160f, 99f)
        assertFalse(actor.isPressed())
        assertEquals(1, actor.taps)
        assertEquals(1, script.taps)
        assertEquals(1, tapEvents.size)
        // A tap is expected to reach the actor, its running script and the onTap listeners once
        // each, and to leave the event consumed.
        assertTrue(tapEvents[0].consumed)
    }

    @Test
    fun moveBeyondTheThresholdIsADragAndNoTap() {
        touch(MotionEvent.ACTION_DOWN, 150f, 95f)
        touch(MotionEvent.ACTION_MOVE, 180f, 97f)
        // A move of 30 across and 2 down is expected to count as a horizontal drag only.
        assertTrue(actor.isHorizontalDragged)
        assertFalse(actor.isVerticalDragged)
        touch(MotionEvent.ACTION_UP, 180f, 97f)
        assertEquals(0, actor.taps)
        assertEquals(0, tapEvents.size)
    }

    @Test
    fun pressOutsideTheHitRectMissesTheActor() {
        // inside the layer's coordinates but not at the actor's place on screen
        val e = PointerEvent(PointerEvent.DOWN, 100f, 95f)
        // Stage x 100 lies left of the hit rect's 130, so nothing takes the event.
        assertFalse(kit.stage.dispatchPointerEvent(e))
        assertFalse(e.consumed)
        assertNull(actor.dragScript)
        assertFalse(actor.isPressed())
    }
}
