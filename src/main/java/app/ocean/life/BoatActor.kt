/*
 * A tappable boat sprite built from a sprite-tree symbol, with an optional "light" child and an
 * optional "body" child. Once the boat is on stage it refreshes its lighting, follows landscape
 * context changes and runs its actionQueue. That queue runs the entry crossing queued by
 * startEntry and, after a tap, a BoatRollTask. A finished roll resets the content pose, cancels
 * the entry and calls exited. The transitioning flag keeps one tap from queuing a second roll.
 */
package app.ocean.life

import lib.mp.core.gl.stage.landscape.WindState
import app.actor.ActorScript
import rs.lib.actor.EntryScript
import rs.lib.mp.Range
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.display.Point
import rs.lib.mp.display.PointerEvent
import rs.lib.mp.display.Rectangle
import rs.lib.mp.event.DeltaEvent
import rs.lib.script.ScriptQueue
import yo.lib.gl.stage.landscape.LandscapeActor
import kotlin.math.PI
import kotlin.math.max

abstract class BoatActor(private val oceanLife: OceanLifePart, symbolName: String) : LandscapeActor(oceanLife.view,
    (oceanLife.spriteTree.createDisplayObject(symbolName) ?: throw IllegalStateException("Required value was null."))) {
    /**
     * Null when the symbol has no "light" child, in which case updateLight changes no visibility.
     */
    private var light: DisplayObject? = (content as DisplayObjectContainer).getChildByNameOrNull("light")
    var entryAction: EntryScript? = null
        private set
    /**
     * Set on pointer UP and cleared in the roll's finish callback, so taps made during a roll are
     * ignored.
     */
    private var transitioning = false
    val actionQueue = ScriptQueue()
    // 2: the boat sinks when tapped, otherwise it rolls over
    var tapReaction = 1
    var zRange = Range(1000f, 2000f)
        protected set

    protected var soundName = "yolib/police_radio"
    private var scale = 1f
    private val body: DisplayObject

    init {
        // Falls back to the whole content when there is no "body" child, so updateLight always has
        // a target for its color transform.
        body = (this.content as DisplayObjectContainer).getChildByNameOrNull("body") ?: this.content
        this.setInteractive(true)
        this.isZOrderUpdateEnabled = true
        this.worldY = 0f
    }

    override fun getScale() = scale

    override fun setScale(scale: Float) {
        // Returning early skips the hit-area and clip-rect rebuild when the scale has not changed.
        if (this.scale == scale) return
        this.scale = scale
        super.setScale(scale)
        autoSizeAndHitArea()
        // Example: width 40 and height 20 give size 80 and a clip of x −40..40, y −80..0, so
        // content that moves below y 0 while sinking or rolling is clipped.
        val size = 2 * max(width, height)
        setClipRect(Rectangle(-size / 2, -size, size, size))
    }

    private fun startMotion(side: Int) {
        val motion = BoatRollTask(this, side)
        motion.setOnFinishCallbackFun {
            transitioning = false
            // A cancelled roll leaves the content pose as it is and does not call exited.
            if (it.isCancelled) return@setOnFinishCallbackFun
            this.content.setY(0f)
            this.content.setRotation(0f)
            entryAction?.cancel()
            exited()
        }
        actionQueue.add(motion)
    }

    private fun onLandscapeContextChange(event: DeltaEvent?) {
        checkNotNull(event)
        val state = event.value as WindState
        // Lighting is recomputed only when the change flags "all" or "light", but the subclass
        // hook runs on every change.
        if (state.all || state.light) updateLight()
        onContextChanged(event)
    }

    /**
     * N I G H T   L I G H T I N G
     */
    private fun updateLight() {
        light?.setVisible(getContext().lightModel.isLightOn())

        // adjust light colors
        val colorTransform = body.requestColorTransform()
        // worldZ is passed so the tint depends on the boat's depth.
        getContext().updateColorTransform(colorTransform, worldZ)
        body.applyColorTransform()
    }

    override fun doMotion(e: PointerEvent) {
        super.doMotion(e)
        e.consumed = true
        when (e.getType()) {
            PointerEvent.DOWN -> {
                val soundPlayer = checkNotNull(landscapeView.getContext().getSoundPlayer())
                // The pan maps screenX from 0..width onto −1..1, e.g. screenX 300 with width 1200
                // gives −0.5.
                soundPlayer.play(soundName, 0.2f, (screenX / landscapeView.getWidth()) * 2 - 1)
            }
            PointerEvent.UP -> {
                if (transitioning) return
                transitioning = true
                val center = Point()
                this.localToGlobal(center, center)
                // A tap left of the boat's global center gives side 1; BoatRollTask rotates
                // positively only for side 2.
                val side = if (e.getX() < center.x) 1 else 2
                startMotion(side)
            }
        }
    }

    override fun doStageAdded() {
        super.doStageAdded()
        updateLight()
        getContext().onChange.add(::onLandscapeContextChange)
        // Actions queued before the boat reached the stage start only from this point.
        runScript(actionQueue)
    }

    override fun doStageRemoved() {
        // This mirrors the subscription in doStageAdded.
        getContext().onChange.remove(::onLandscapeContextChange)
        super.doStageRemoved()
    }

    fun startEntry() {
        // Crosses from x 0 to the view width and calls exited unless cancelled; it is stored so
        // that a finished roll can cancel it.
        val entryAction = EntryScript(this)
        entryAction.fromX = 0f
        entryAction.toX = this.landscapeView.getWidth()
        entryAction.setOnFinishCallbackFun {
            if (entryAction.isCancelled) return@setOnFinishCallbackFun
            exited()
        }
        actionQueue.add(entryAction)
        this.entryAction = entryAction
    }

    class BoatRollTask(private val boat: BoatActor, private val side: Int) : ActorScript(boat) {
        private var angle = 0f
        override fun doTick(delta: Long) {
            val y = actor.content.getY()
            if (boat.tapReaction == 2) {
                // Sinking moves down by one height per 1000 ms and finishes once y passes the
                // height, so it takes about a second.
                actor.content.setY(y + delta * actor.height * 2 / 2000)
                if (actor.content.getY() > actor.height) {
                    finish()
                }
                return
            }

            // move down slowly while rolling over
            actor.content.setY(y + (delta * actor.height * 0.5 / 2000).toFloat())
            angle += (delta * PI / 2000).toFloat()
            actor.content.setRotation((angle * angle / PI).toFloat() * (if (side == 2) 1 else -1) * actor.directionSign)
            if (angle > PI) {
                finish()
            }
        }
    }

    /**
     * A no-op hook that subclasses override, called on every context change after any light
     * update.
     */
    protected open fun onContextChanged(event: DeltaEvent) {
    }

}
