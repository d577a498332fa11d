/*
 * An ocean landscape. It renders its view to a half-scale texture and feeds that texture to a
 * WaterLayer placed beneath the land content. doInit creates the view, the water layer and, when
 * animations are enabled, an OceanLifePart. Preloading loads the ocean sound controller on a
 * worker thread and the water layer assets, both behind a DelayedTask. doAfterAttach configures
 * water effects from the Android API level and the GLES version. Context and play changes forward
 * play state and a wind-scaled volume to the ocean sound loop when one is set.
 */
package app.ocean.life

import android.os.Build
import lib.mp.core.gl.stage.landscape.WindContext
import rs.lib.Projector
import rs.lib.android.sound.RsSoundManager
import rs.lib.mp.Config
import rs.lib.mp.math.MathUtil
import rs.lib.mp.render.gl.GlRenderer
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import rs.lib.mp.task.ThreadTask
import rs.lib.mp.threadController
import rs.lib.sound.BrookSoundLoop
import rs.lib.task.DelayedTask
import yo.lib.gl.effects.water.real.OceanSoundController
import yo.lib.gl.effects.water.real.WaterLayer
import yo.lib.gl.effects.water.real.WaterLayerLoadTask
import yo.lib.gl.stage.landscape.Landscape
import kotlin.math.abs

class OceanLandscape : Landscape() {

    /**
     * Assigned in doInit; doAfterAttach, the preload and doDispose all read it and would throw if
     * doInit had not run.
     */
    lateinit var waterLayer: WaterLayer
    private var oceanSound: BrookSoundLoop? = null
    private var oceanLife: OceanLifePart? = null

    override fun doAfterAttach() {
        val texture = checkNotNull(getView().getScreenTextureObject())
        val landscapeContainer = this.landPart.getContainer()
        val waterLayer = waterLayer
        waterLayer.setScreenTextureObject(texture)
        waterLayer.setX(0f)
        waterLayer.setY(0f)
        waterLayer.setSize(this.width, this.height)
        val renderer = getRenderer() as GlRenderer
        // On API 24 and above, SSS, beach, global foam and foam shadow are enabled. Local foam is
        // always on and deep water always off.
        val fullEffects = Build.VERSION.SDK_INT >= 24
        waterLayer.setShowSSS(fullEffects)
        waterLayer.setShowBeach(fullEffects)
        waterLayer.setShowDeepWater(false)
        waterLayer.setShowLocalFoam(true)
        waterLayer.setShowGlobalFoam(fullEffects)
        waterLayer.setShowFoamShadow(fullEffects)
        // Interactive water additionally needs GLES 3 or newer.
        waterLayer.setShowInteractiveWater(fullEffects and (renderer.getGlesVersion() >= 3))
        // Index 0 puts the water behind everything else in the land container.
        landscapeContainer.addChildAt(waterLayer, 0)
    }

    override fun doAttach() {
        val projector = Projector()
        setProjector(projector)
        projector.setFov(25f)
        // The projector's vertical range spans ±height of the landscape.
        projector.setMinY(-this.height)
        projector.setMaxY(this.height)
    }

    override fun doContributePreloadTask(parent: AsyncTask) {
        val tasks = AsyncTask()
        tasks.setName("OceanLandscape.preloadTask")
        // The sound controller is built on the thread controller's thread through
        // SoundLoadTaskFactory.
        tasks.add(ThreadTask(threadController(), SoundLoadTaskFactory(this.context, this)))
        tasks.add(WaterLayerLoadTask(waterLayer))
        // Both loads are wrapped in a DelayedTask with a delay of 2000.
        parent.add(DelayedTask(2000, tasks))
    }

    override fun doDispose() {
        waterLayer.dispose()
        oceanLife?.dispose()
        oceanSound?.dispose()
        super.doDispose()
    }

    override fun doInit() {
        val view = ShinerOcclusionView(this)
        this.view = view
        view.setLandParallaxRadiusVector(0f, 0f)
        view.setVectorScale(1f)
        view.setRenderedToTexture(true)
        // The view renders at half scale into the screen texture that doAfterAttach hands to the
        // water layer.
        view.setRenderedTextureScale(.5f)
        waterLayer = WaterLayer(view)
        // Without animations oceanLife stays null, so the land-part add and the dispose are
        // skipped.
        if (Config.animationsEnabled) {
            oceanLife = OceanLifePart()
        }
        oceanLife?.let { this.landPart.add(it) }
    }

    override fun doLandscapeContextChange() {
        syncPlayState()
        syncVolume()
    }

    override fun doPlayChange(play: Boolean) {
        syncPlayState()
    }

    private fun syncPlayState() {
        oceanSound?.setPlay(isPlay())
    }

    private fun syncVolume() {
        val windSpeed = abs(context.getWindSpeed())
        // Wind speed 4..12 maps to 0.5..1. For example, wind 8 gives 0.75 and a volume of 0.15.
        val factor = MathUtil.map(windSpeed, 4f, 12f, 0.5f, 1f)
        oceanSound?.setVolume(0.2f * factor)
    }

    class SoundLoadTaskFactory(private val windContext: WindContext, private val landscape: OceanLandscape) : TaskBuilder {
        override fun build(): Task {
            val soundManager = windContext.soundManager as RsSoundManager
            val task = OceanSoundController.LoadTask(windContext, soundManager)
            task.setOnFinishCallbackFun {
                // The water layer gets a sound controller only when loading succeeds; otherwise it
                // is left without one.
                if (task.isSuccess) {
                    landscape.waterLayer.setSoundController(task.getSoundController())
                }
            }
            return task
        }
    }

}
