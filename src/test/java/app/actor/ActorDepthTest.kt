/*
 * Checks how an actor gets its screen place, scale and mirroring from a Projector, how it sorts
 * itself among siblings that have depth, and how autoSizeAndHitArea sizes it, all on one StageKit
 * stage.
 */
package app.actor

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.Projector
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.display.DisplayObjectContainer

@RunWith(RobolectricTestRunner::class)
class ActorDepthTest {
    private val kit = StageKit()

    @Test
    fun projectorPlacesScalesAndMirrorsTheActor() {
        val p = Projector()
        p.setFov(60f)
        p.setMinY(-100f)
        p.setMaxY(100f)
        // f is 100 / tan(30°), about 173.2, from the ±100 y range and half the 60° field of view;
        // at that depth, world x 100 and y 40 are expected to be halved.
        val f = 100f / Math.tan(Math.PI / 6).toFloat()
        val actor = kit.actor()
        actor.projector = p
        actor.worldZ = f
        actor.worldX = 100f
        actor.worldY = 40f
        assertEquals(50f, actor.x, 0.01f)
        assertEquals(20f, actor.y, 0.01f)
        assertEquals(0.5f, actor.zScale, 0.001f)
        actor.setScale(2f)
        // The display scale is expected to be scale times zScale: 2 × 0.5 = 1.
        assertEquals(1f, actor.getDobScale(), 0.001f)

        // facing away from the drawn direction mirrors; flipX mirrors back
        actor.direction = 1
        assertEquals(-1f, actor.scaleX, 0.001f)
        actor.isFlipX = true
        assertEquals(1f, actor.scaleX, 0.001f)
        assertEquals(1f, actor.scaleY, 0.001f)

        // a projection change moves the screen y only while the actor is added
        kit.stage.addChild(actor)
        p.setMaxY(300f)
        assertEquals(p.toScreenY(40f, f), actor.y, 0.01f)
        kit.stage.removeChild(actor)
        val y = actor.y
        p.setMaxY(500f)
        assertEquals(y, actor.y, 0f)
    }

    @Test
    fun zOrderSkipsHiddenAndDepthlessSiblings() {
        val layer = DisplayObjectContainer()
        kit.stage.addChild(layer)
        val far = kit.actor().also { it.worldZ = 500f }
        val hidden = kit.actor().also { it.worldZ = 100f; it.isVisible = false }
        val plain = DisplayObject()
        val near = DisplayObject().also { it.pseudoZ = 300f }
        val me = kit.actor().also { it.worldZ = 400f }
        listOf(far, hidden, plain, near, me).forEach { layer.addChild(it) }
        me.updateZOrder()
        // me at depth 400 is expected just before near at 300, so farther objects come first;
        // hidden and plain keep their places.
        assertEquals(listOf(far, hidden, plain, me, near), layer.children.toList())

        me.isZOrderUpdateEnabled = true
        me.worldZ = 600f
        // With updates enabled, a depth change alone reorders: 600 goes before far, and 50 goes
        // after near.
        assertEquals(listOf(me, far, hidden, plain, near), layer.children.toList())
        me.worldZ = 50f
        assertEquals(listOf(far, hidden, plain, near, me), layer.children.toList())
    }

    @Test
    fun autoSizeMeasuresContentAndCapsTheHitRect() {
        val actor = kit.actor(200f, 10f)
        actor.autoSizeAndHitArea(30, 30)
        assertEquals(200f, actor.width, 0f)
        assertEquals(10f, actor.height, 0f)
        val r = actor.hitRect
        // The hit rect is centred on the origin with each side capped at 30: width 200 gives 30
        // from -15, and height 10 stays 10 from -5.
        assertEquals(-15f, r.x, 0f)
        assertEquals(-5f, r.y, 0f)
        assertEquals(30f, r.width, 0f)
        assertEquals(10f, r.height, 0f)
    }
}
