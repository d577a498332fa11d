/*
 * Builds one passenger carriage from a display tree whose parts are found by child name. The init
 * block looks up body, glass, back and wall parts, and sets the attach point and wheel radius.
 * randomise colours the wall from the train's carriage colour, shows or hides the doorways and
 * seats random passengers under the glass. doUpdateLight recolours the body, wheels and glass from
 * the scene light and depth fog. tick spins both wheels from the train speed before handing over
 * to Van. The first and last flags are read by randomise, so they must be set before it is called.
 */
package yo.lib.gl.town.train

import rs.lib.mp.display.DisplayObject
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.display.SpriteTree
import rs.lib.mp.color.ColorTransformUtil
import app.core.render.stage.light.util.applyLight

import yo.lib.gl.stage.landscape.LandscapeView

class Carriage(train: PassengerTrain, spriteTree: SpriteTree, landscapeView: LandscapeView, dob: DisplayObject, passengerFactory: PassengerFactory) : Van(train, landscapeView, dob) {
    /**
     * When true, randomise hides the left doorway; last does the same for the right doorway.
     */
    var first = false
    var last = false
    val spriteTree: SpriteTree
    private val passengerFactory: PassengerFactory
    val body: DisplayObjectContainer
    private val leftDoorway: DisplayObject
    private val rightDoorway: DisplayObject
    val glass: DisplayObject
    private val backGlass: DisplayObject
    private val backWall: DisplayObject
    private val wall: DisplayObject
    private val top: DisplayObject
    private val label: DisplayObject
    /**
     * lightCt lights the body and wheels, airCt holds the "light" variant, and glassTint is
     * scratch space rebuilt on each light update.
     */
    private val lightCt: FloatArray
    val airCt: FloatArray
    val glassTint: FloatArray

    /**
     * The passenger is inserted at the glass child's current index, which pushes the glass up one
     * slot so it draws over the passenger.
     */
    private fun addRandomPassenger(x: Float, y: Float, direction: Int) {
        val man = passengerFactory.randomisePassenger()
        man.autodispose = true

        // Passengers are inserted below the glass
        val index = container.getChildIndexByName("glass")
        if (index == -1) throw IllegalStateException("glass not found in the Carriage")
        man.x = x
        man.y = y
        man.direction = direction
        container.addChildAt(man, index)
    }

    /**
     * Five seat pairs, each seat filled independently with probability density times 0.9. For
     * example, a density of 0.5 gives 0.45 per seat, so about 4.5 of the 10 seats are filled. At
     * vectorScale 1 and i = 2, the direction-2 seat lands at x from 179.65 to 183.65 and the
     * direction-1 seat at x from 204 to 208, both at y = -48.
     */
    private fun randomisePassengers() {
        val vectorScale = landscapeView.vectorScale

        val density = (train as PassengerTrain)
            .passengerDensity
        val seatPairCount = 5
        for (i in 0 until seatPairCount) {
            if (Math.random() < density * 0.9f) {
                addRandomPassenger(((85.65f + 47.0f * i + 4.0f * Math.random()) * vectorScale).toFloat(), -48.0f * vectorScale, 2)
            }
            if (Math.random() < density * 0.9f) {
                addRandomPassenger(((114.0f + 47.0f * i - 4.0f * Math.random()) * vectorScale).toFloat(), -48.0f * vectorScale, 1)
            }
        }
    }

    override fun doTapDown() {
        // States 1 and 3 play applause; every other state plays the ouch sound.
        if (train.state == 1 || train.state == 3) {
            startSound("bus_applause", 10f)
        } else startSound("bus_ouch", 10f)
    }

    protected override fun doUpdateLight() {
        // Fog depth is worldZ converted from pixels to meters through the projector scale.
        val fog = worldZ / landscapeView.projector.pixelsPerMeter
        context.applyLight(lightCt, fog)
        context.applyLight(airCt, fog, "light")
        body.setColorTransform(lightCt)
        wheel1?.setColorTransform(lightCt)
        wheel2?.setColorTransform(lightCt)
        // The back glass and back wall are reset to a fixed grey on every update instead of being
        // lit.
        backGlass.alpha = 0.5f
        backGlass.color = 0x555555
        backWall.color = 0x555555
        val ct = glass.requestColorTransform()
        // glassTint is rebuilt on every light update, night as a weak warm tint and day as a blend,
        // then combined with airCt into the glass transform.
        if (context.lightModel.isNight()) {
            ColorTransformUtil.tint(glassTint, 0x8C7F41, 0.1f)
            ColorTransformUtil.concat(glassTint, airCt, ct)
        } else {
            ColorTransformUtil.blend(glassTint, 0x73898C, 0.3f)
            ColorTransformUtil.concat(glassTint, airCt, ct)
        }
        glass.applyColorTransform()
    }

    fun randomise() {
        val ct = wall.requestColorTransform()
        val train = train as PassengerTrain
        ColorTransformUtil.colorize(ct, train.carriageColor)
        wall.applyColorTransform()
        // A doorway shows only when the train has doorways and the carriage is not at that end of
        // the train.
        leftDoorway.isVisible = !first && train.haveDoorways
        rightDoorway.isVisible = !last && train.haveDoorways
        randomisePassengers()
    }

    override fun tick(ms: Long) {
        // The rotation is proportional to the distance travelled this tick; positive vx gives a
        // negative angle. The wheels turn before Van's tick runs.
        val angleDelta = -ms * train.vx * dxToAngleFactor
        val wheel1RotatedPart = wheel1RotatedPart
        if (wheel1RotatedPart != null) {
            wheel1RotatedPart.rotation = wheel1RotatedPart.rotation + angleDelta
        }
        val wheel2RotatedPart = wheel2RotatedPart
        if (wheel2RotatedPart != null) {
            wheel2RotatedPart.rotation = wheel2RotatedPart.rotation + angleDelta
        }
        super.tick(ms)
    }

    init {
        this.spriteTree = spriteTree
        this.passengerFactory = passengerFactory
        body = container.getChildByNameOrNull("body") as DisplayObjectContainer
        leftDoorway = body.getChildByNameOrNull("leftDoorway") as DisplayObject
        rightDoorway = body.getChildByNameOrNull("rightDoorway") as DisplayObject
        glass = container.getChildByNameOrNull("glass") as DisplayObject
        backGlass = container.getChildByNameOrNull("backGlass") as DisplayObject
        backWall = container.getChildByNameOrNull("backWall") as DisplayObject
        wall = body.getChildByNameOrNull("wall") as DisplayObject
        top = body.getChildByNameOrNull("top") as DisplayObject
        label = body.getChildByNameOrNull("label") as DisplayObject
        lightCt = ColorTransformUtil.create()
        airCt = ColorTransformUtil.create()
        glassTint = ColorTransformUtil.create()
        val vectorScale: Float = landscapeView.vectorScale
        // Both values scale with vectorScale, so at a scale of 2 attachX is 699.1 and wheelRadius
        // is 29.
        attachX = vectorScale * 349.55f
        wheelRadius = vectorScale * 14.5f
        top.setColorLight(0x888888)
        label.alpha = 0.8f
        readWheels(container)
    }
}
