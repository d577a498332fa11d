package yo.lib.gl.town.train

import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.sound.BrookSoundLoop
import yo.lib.gl.stage.landscape.LandscapeView
import kotlin.math.abs
import kotlin.math.min

/**
 * The van that pulls a [Train]: a press blows its horn, and while on stage its engine loop plays
 * (with the landscape): idling at [IDLE_SHARE] of [maxEngineVolume], louder with the train's
 * speed, the whole of it from [Train.cruiseSpeed] on.
 */
abstract class Locomotive(train: Train, landscapeView: LandscapeView, container: DisplayObjectContainer) : Van(train, landscapeView, container) {
    abstract val hornSoundPath: String
    abstract val hornVolume: Float
    abstract val engineSoundPath: String
    abstract val maxEngineVolume: Float

    var engineLoop: BrookSoundLoop? = null
        private set

    override fun doTapDown() {
        startSound(hornSoundPath, hornVolume)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // Without a sound player no loop is made, and updateEngine returns early.
        val player = context.getSoundPlayer() ?: return
        engineLoop = BrookSoundLoop(player, engineSoundPath)
        updateEngine()
    }

    override fun doStageRemoved() {
        // Disposed before super, while the van is still on stage.
        engineLoop?.dispose()
        engineLoop = null
        super.doStageRemoved()
    }

    override fun doPlayChange(play: Boolean) {
        updateEngine()
    }

    /**
     * The volume follows the speed of the previous tick, since super.tick comes after.
     */
    override fun tick(ms: Long) {
        updateEngine()
        super.tick(ms)
    }

    private fun updateEngine() {
        val loop = engineLoop ?: return
        // Direction is ignored and the share is capped at 1. With cruiseSpeed 40 and vx −20 the
        // share is 0.5, so the volume is (0.25 + 0.75 × 0.5) = 0.625 of maxEngineVolume. Before
        // any go it stays idle.
        val speed = if (train.cruiseSpeed > 0f) min(1f, abs(train.vx) / train.cruiseSpeed) else 0f
        loop.setVolume(maxEngineVolume * (IDLE_SHARE + (1 - IDLE_SHARE) * speed))
        loop.setPlay(isPlay())
    }

    companion object {
        const val IDLE_SHARE = 0.25f
    }
}
