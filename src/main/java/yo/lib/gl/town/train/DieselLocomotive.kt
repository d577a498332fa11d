/*
 * Builds a diesel locomotive from a named display tree and gives Locomotive its horn and engine
 * sound paths and volumes. The init block looks up the body, glass and colour parts, puts the
 * engineer behind them and adds the headlight on top. doUpdateLight lights the body from scene
 * light and depth fog and tints the glass more strongly than a Carriage does. It shows the
 * headlight only at night, lit with the "light" variant.
 */
package yo.lib.gl.town.train

import rs.lib.mp.display.DisplayObject
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.display.Rectangle
import rs.lib.mp.color.ColorTransformUtil
import app.core.render.stage.light.util.applyLight

import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.town.man.Man

class DieselLocomotive(train: Train, landscapeView: LandscapeView, locoContainer: DisplayObjectContainer, engineer: Man, headlight: DisplayObject) : Locomotive(train, landscapeView, locoContainer) {
    private val locoContainer: DisplayObjectContainer
    private val headlight: DisplayObject
    override val hornSoundPath: String
    override val hornVolume: Float
    override val engineSoundPath: String
    override val maxEngineVolume: Float
    private val body: DisplayObjectContainer
    private val glass: DisplayObjectContainer
    private val color1: DisplayObjectContainer
    private val color2: DisplayObjectContainer
    private val top: DisplayObjectContainer
    private val lightCt: FloatArray
    val airCt: FloatArray
    val glassTint: FloatArray

    protected override fun doUpdateLight() {
        // Light updates are skipped entirely while the locomotive is off the stage.
        if (stage == null) return
        val fog = worldZ / landscapeView.projector.pixelsPerMeter
        context.applyLight(lightCt, fog)
        body.setColorTransform(lightCt)
        val ct = glass.requestColorTransform()
        // glassTint is rebuilt on every call: a 0.5 warm tint at night and a 0.8 blend by day,
        // then combined with airCt into the glass transform.
        if (context.lightModel.isNight()) {
            ColorTransformUtil.tint(glassTint, 0x8C7F41, 0.5f)
            ColorTransformUtil.concat(glassTint, airCt, ct)
        } else {
            ColorTransformUtil.blend(glassTint, 0x73898C, 0.8f)
            ColorTransformUtil.concat(glassTint, airCt, ct)
        }
        glass.applyColorTransform()
        // Visibility follows the night test on each update, so the headlight colour transform is
        // only refreshed while it is shown.
        headlight.isVisible = context.lightModel.isNight()
        if (headlight.isVisible) {
            val ctLight = headlight.requestColorTransform()
            context.applyLight(ctLight, fog, "light")
            headlight.applyColorTransform()
        }
    }

    init {
        this.locoContainer = locoContainer
        this.headlight = headlight
        hornSoundPath = "train/diesel_horn"
        hornVolume = 2f
        engineSoundPath = "train/diesel_engine_loop.ogg"
        maxEngineVolume = 0.4f
        body = locoContainer.getChildByNameOrNull("body") as DisplayObjectContainer
        glass = locoContainer.getChildByNameOrNull("glass") as DisplayObjectContainer
        color1 = body.getChildByNameOrNull("color1") as DisplayObjectContainer
        color2 = body.getChildByNameOrNull("color2") as DisplayObjectContainer
        top = body.getChildByNameOrNull("top") as DisplayObjectContainer
        lightCt = ColorTransformUtil.create()
        airCt = ColorTransformUtil.create()
        glassTint = ColorTransformUtil.create()
        val vectorScale: Float = landscapeView.vectorScale
        // The attach point scales with vectorScale, so a scale of 2 gives 913.4.
        attachX = vectorScale * 456.7f
        top.setColorLight(0x888888)
        color1.setColorLight(0x95392C)
        color2.alpha = 0.5f
        engineer.autodispose = true
        // Index 0 is the bottom of the child list, so the body and glass draw over the engineer.
        locoContainer.addChildAt(engineer, 0)
        engineer.x = 45 * vectorScale
        engineer.y = -64 * vectorScale
        headlight.x = 17 * vectorScale
        headlight.y = -47 * vectorScale
        headlight.name = "head_light"
        headlight.hitRect = Rectangle(0f, 0f, 0f, 0f)
        // The headlight is added last, so it draws above every other child of the locomotive.
        locoContainer.addChild(headlight)
    }
}
