/*
 * A decorative dolphin that leaps along an arc, facing a random direction. When added to the stage
 * it applies depth-based tinting, subscribes to context changes, sets its pivot and starts a
 * DolphinSwimTask. That task moves and rotates the content from −PI to PI, then calls exited. Taps
 * have no effect.
 */
package app.ocean.life

import lib.mp.core.gl.stage.landscape.WindState
import app.actor.ActorScript
import rs.lib.mp.Range
import rs.lib.mp.display.PointerEvent
import rs.lib.mp.display.Rectangle
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.math.RandomUtil
import yo.lib.gl.stage.landscape.LandscapeActor
import kotlin.math.PI
import kotlin.random.Random

class DolphinActor(private val oceanLife: OceanLifePart) : LandscapeActor(oceanLife.view, (oceanLife.spriteTree.createDisplayObject("Dolphin") ?: throw IllegalStateException("Required value was null."))) {
    var swimRange = Range(50f, 300f)
        private set

    init {
        setInteractive(true)
        isZOrderUpdateEnabled = true
        this.worldY = 0f
        // Direction 1 or 2, each with even odds.
        this.direction = if (Random.nextFloat() < 0.5f) 1 else 2
        autoSizeAndHitArea()
        // Example: width 30 and height 20 give a clip of x −240..240 and y −20..0, so any content
        // below y 0 is hidden.
        val size = 8 * width * 2
        setClipRect(Rectangle(-8 * width, -height, size, height))
    }

    private fun onLandscapeContextChange(event: DeltaEvent?) {
        checkNotNull(event)
        val state = event.value as WindState
        if (state.all || state.light) updateLight()
    }

    /**
     * N I G H T   M O D E
     */
    private fun updateLight() {

        // adjust light colors
        val colorTransform = content.requestColorTransform()
        getContext().updateColorTransform(colorTransform, worldZ)
        content.applyColorTransform()
    }

    fun startSwim() {
        runScript(DolphinSwimTask(this))
    }

    override fun doStageAdded() {
        super.doStageAdded()
        updateLight()
        getContext().onChange.add(::onLandscapeContextChange)
        // The pivot offset grows with the sprite tree's scale.
        content.setPivotY(oceanLife.spriteTree.getScale() * 110)
        startSwim()
    }

    override fun doStageRemoved() {
        getContext().onChange.remove(::onLandscapeContextChange)
        super.doStageRemoved()
    }

    class DolphinSwimTask(actor: DolphinActor) : ActorScript(actor) {
        private var angle = -PI.toFloat()

        override fun doStart() {
            actor.content.setRotation(angle)
            // The start height is picked between −20 and 50, then multiplied by the actor's scale.
            val y = RandomUtil.range(-20, 50)
            actor.content.setY(actor.scale * y)
        }

        override fun doTick(delta: Long) {
            // Per second the content moves 2.5 widths forward and 0.3 heights down while angle
            // gains 1.5·PI. The sweep from −PI to PI lasts about 1333 ms, covering about 3.3
            // widths.
            actor.content.setX(actor.content.getX() + delta*actor.width * 2.5f/1000)
            actor.content.setY(actor.content.getY() + delta*actor.height * .3f/1000)
            angle += (delta * 1.5f * PI / 1000).toFloat()
            actor.content.setRotation(angle)
            if (angle > PI) {
                finish()
                // Called right after finish, so the actor leaves once the arc is complete.
                actor.exited()
            }
        }
    }

    override fun doTap(e: PointerEvent) {
    }
}
