package yo.lib.gl.town.train

import lib.mp.core.gl.stage.landscape.WindState
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.display.PointerEvent
import rs.lib.mp.event.DeltaEvent
import yo.lib.gl.stage.landscape.LandscapeActor
import yo.lib.gl.stage.landscape.LandscapeView

/**
 * One vehicle of a [Train]. The train moves it and hands it each time step through [tick] (so the
 * van takes no ticks of its own). On stage it is lit through [doUpdateLight] again whenever the
 * context's light changes; a press calls [doTapDown]. Its wheels are the children "wheel1" and
 * "wheel2", each turning its child "rotated".
 */
abstract class Van(@JvmField val train: Train, landscapeView: LandscapeView, dob: DisplayObject) : LandscapeActor(landscapeView, dob) {
    /** Length of the van in pixels: the van behind is coupled this far back. */
    var attachX = 0f
    var wheelRadius = 0f
    var wheel1: DisplayObject? = null
        private set
    var wheel2: DisplayObject? = null
        private set
    var wheel1RotatedPart: DisplayObject? = null
        private set
    var wheel2RotatedPart: DisplayObject? = null
        private set

    /** Wheel turn in radians per ms and pixel per second of speed: 1 / (1000 · wheel radius). */
    val dxToAngleFactor: Float
        get() = if (wheelRadius == 0f) 0f else 1f / (1000f * wheelRadius)

    private val onContextChange: (DeltaEvent) -> Unit = {
        val delta = it.value as WindState
        if (delta.all || delta.light) updateLight()
    }

    init {
        setInteractive(true)
    }

    fun readWheels(container: DisplayObjectContainer) {
        wheel1 = container.getChildByNameOrNull("wheel1")
        wheel2 = container.getChildByNameOrNull("wheel2")
        // A missing wheel, or one that is no container, leaves its rotated part null.
        wheel1RotatedPart = (wheel1 as? DisplayObjectContainer)?.getChildByNameOrNull("rotated")
        wheel2RotatedPart = (wheel2 as? DisplayObjectContainer)?.getChildByNameOrNull("rotated")
    }

    fun updateLight() {
        doUpdateLight()
    }

    protected open fun doUpdateLight() {
    }

    open fun doTapDown() {
    }

    /** Plays a sound of the van, panned by its place on the screen. */
    fun startSound(name: String, volume: Float) {
        val player = context.getSoundPlayer() ?: return
        val width = landscapeView.width
        // From −1 at the left edge to 1 at the right, 0 in the middle. A zero width plays centred.
        val pan = if (width > 0f) screenX / width * 2 - 1 else 0f
        player.play(name, volume, pan)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // The actor's own ticker is dropped, so Train.tick is its only time step.
        ticker = null
        // Removed in doStageRemoved, so a van off stage is not relit.
        context.onChange.add(onContextChange)
        updateLight()
    }

    override fun doStageRemoved() {
        context.onChange.remove(onContextChange)
        super.doStageRemoved()
    }

    override fun doMotion(e: PointerEvent) {
        super.doMotion(e)
        // Only a press calls doTapDown; moves and releases don't.
        if (e.isDown()) doTapDown()
    }
}
