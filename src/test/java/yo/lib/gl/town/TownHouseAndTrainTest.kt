/*
 * Drives town parts on a real GlRenderer with a WindContext that plays sounds, using a landscape
 * that has a 10 pixels-per-metre projector and a vector scale of 0.5. Sprites come from the town
 * collection tree. Each test attaches a house, carriage or diesel locomotive to the landscape's
 * land container and then checks what the part builds from its sprites: rooms, doors, passengers
 * and wheels. It also checks light that follows the sun elevation, taps dispatched as pointer
 * events, and motion driven by ticker times. Expected colour transforms are built with the same
 * applyLight call the parts use.
 */
package yo.lib.gl.town

import app.core.render.stage.light.util.applyLight
import app.town.house.TownHouse
import lib.mp.core.gl.stage.landscape.WindContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.Projector
import rs.lib.android.sound.RsSoundManager
import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.display.Point
import rs.lib.mp.display.PointerEvent
import rs.lib.mp.display.SpriteTreeLoadTask
import rs.lib.mp.render.gl.GlRenderer
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.parts.HouseSmokePart
import yo.lib.gl.stage.landscape.parts.garland.GarlandPart
import yo.lib.gl.town.clock.ClockPart
import yo.lib.gl.town.house.Door
import yo.lib.gl.town.man.Man
import yo.lib.gl.town.train.Carriage
import yo.lib.gl.town.train.DieselLocomotive
import yo.lib.gl.town.train.PassengerFactory
import yo.lib.gl.town.train.PassengerTrain
import yo.lib.gl.town.train.Train

@RunWith(RobolectricTestRunner::class)
class TownHouseAndTrainTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The 800 × 480 size matches the viewport given to the landscape below, so local-to-global
     * points land on the stage.
     */
    private val gl = GlRenderer(app).apply { setSize(800, 480) }
    private val wind = WindContext(gl.ticker).apply {
        setRenderer(gl)
        soundManager = RsSoundManager(app)
        // Play must be on, otherwise taps would record no sounds for lastSound to read.
        setPlay(true)
    }
    /**
     * start is expected to finish the load synchronously, since spriteTree is read with !!
     * straight after.
     */
    private val sprites = SpriteTreeLoadTask(gl, "town/town_collection", 0).run { start(); spriteTree!! }
    private val landscape = Landscape().apply {
        init(wind, null)
        setProjector(Projector().apply { pixelsPerMeter = 10f })
        view.vectorScale = 0.5f
        setViewportSize(800f, 480f)
        gl.stage.addChild(this)
    }
    private val view = landscape.view
    /**
     * This is a getter, so it always returns the current land container of the landscape's land
     * part.
     */
    private val land get() = landscape.landPart.container
    private val factory = PassengerFactory(view, sprites)

    /**
     * Builds the reference transform for a given distance and optional light kind, to compare with
     * what a part applied.
     */
    private fun light(distance: Float, kind: String? = null) =
        ColorTransformUtil.create().also { wind.applyLight(it, distance, kind) }

    /**
     * Converts a point local to the object into stage coordinates and sends a down then up event
     * there, which acts as one tap.
     */
    private fun press(dob: DisplayObject, x: Float, y: Float) {
        val p = dob.localToGlobal(Point(x, y), Point())
        gl.stage.dispatchPointerEvent(PointerEvent(PointerEvent.DOWN, p.x, p.y))
        gl.stage.dispatchPointerEvent(PointerEvent(PointerEvent.UP, p.x, p.y))
    }

    /**
     * Returns the name of the most recent sound the wind context's sound manager played; it fails
     * if nothing was played.
     */
    private fun lastSound() = wind.soundManager!!.played.last().name

    /**
     * The sprite is attached under the name "house" before the TownHouse part with that same name
     * is added, and rooms, doors and other parts are then expected to come from this sprite's
     * children.
     */
    private fun addHouse(): Pair<TownHouse, DisplayObjectContainer> {
        val dob = sprites.createDisplayObject("House") as DisplayObjectContainer
        dob.name = "house"
        land.addChild(dob)
        val house = TownHouse("house")
        landscape.landPart.add(house)
        return house to dob
    }

    @Test
    fun townHouse_addsRoomsWindowsAndDoors_fromItsSprites() {
        val (house, dob) = addHouse()
        // The house and its chimney smoke both report a distance of 310.
        assertEquals(310f, house.distance, 0f)
        val rooms = house.myHouse.rooms
        assertEquals(
            listOf(listOf("w1", "w2"), listOf("w3"), listOf("w4"), listOf("w5", "w6"), listOf("w7", "w8", "w9"),
                listOf("w10", "w11"), listOf("w12", "w13"), listOf("w14", "door1", "door2"), listOf("w15", "w16")),
            rooms.map { room -> room.children.map { it.name } })
        // Each room is named after its first window, for example w1 for the room holding w1 and
        // w2.
        assertEquals(rooms.map { it.children[0].name }, rooms.map { it.name })
        rooms.flatMap { it.children }.forEach { assertSame(dob.getChildByNameOrNull(it.name), it.dob) }

        val entrance = house.entranceDoor
        val side = house.sideDoor
        for (door in listOf(entrance, side)) {
            // Both doors belong to room index 7, the room that holds w14, door1 and door2.
            assertSame(rooms[7], door.room)
            assertEquals("door_open-02", door.openSoundName)
            assertEquals("door_close-01", door.closeSoundName)
            assertEquals(Door.Controller.AXIS_RIGHT, door.controller.pivotAxis)
            assertEquals(515f, door.enterScreenPoint.y, 0f)
        }
        assertEquals(276f, entrance.enterScreenPoint.x, 0f)
        assertEquals(297f, side.enterScreenPoint.x, 0f)
        assertEquals(8f, entrance.enterRadius, 0f)
        assertEquals(4f, side.enterRadius, 0f)
        assertEquals(90f, entrance.controller.maxAngle, 0f)
        assertEquals(120f, side.controller.maxAngle, 0f)

        val parts = house.getChildren()
        val smoke = parts.filterIsInstance<HouseSmokePart>().single()
        assertEquals(listOf(228f, 6f, 310f), listOf(smoke.chimneyX, smoke.chimneyY, smoke.distance))
        val garlands = parts.filterIsInstance<GarlandPart>()
        assertEquals(listOf(2, 4), garlands.map { it.style })
        // The second garland, of style 4, uses the sprite's child named garland and starts halfway
        // through its frames.
        assertEquals(0.5f, garlands[1].frameFraction, 0f)
        assertSame(dob.getChildByNameOrNull("garland"), garlands[1].dob)
        assertSame(dob.getChildByNameOrNull("clock"), parts.filterIsInstance<ClockPart>().single().dob)
    }

    @Test
    fun houseLights_roomsGlowAtNight_andGoDarkByDay() {
        val (house, _) = addHouse()
        val rooms = house.myHouse.rooms
        val w2 = rooms[0].children[1].dob
        wind.setSunElevation(-20f)
        assertTrue(rooms.all { it.isLightOn })
        // Index 4 of the colour transform is used as the glow measure: above 0.5 when lit at
        // night, below 0.2 by day.
        assertTrue("a lit window glows in its lamp colour", w2.colorTransform[4] > 0.5f)
        wind.setSunElevation(30f)
        assertTrue(rooms.none { it.isLightOn } && w2.colorTransform[4] < 0.2f)
    }

    private fun carriage(train: PassengerTrain) =
        Carriage(train, sprites, view, sprites.createDisplayObject("Carriage")!!, factory)

    @Test
    fun carriage_randomise_paintsOpensDoorwaysAndSeatsPassengersBelowTheGlass() {
        val train = PassengerTrain(view)
        train.carriageColor = 0x336699
        train.passengerDensity = 1f
        val car = carriage(train)
        // As the first carriage, its left doorway is hidden while the right one stays visible.
        car.first = true
        car.randomise()
        val body = car.body
        assertArrayEquals(ColorTransformUtil.colorize(ColorTransformUtil.create(), 0x336699), body.getChildByNameOrNull("wall")!!.colorTransform, 0f)
        assertFalse(body.getChildByNameOrNull("leftDoorway")!!.isVisible)
        assertTrue(body.getChildByNameOrNull("rightDoorway")!!.isVisible)
        val glassIndex = car.container.getChildIndexByName("glass")
        val seated = car.container.children.filterIsInstance<Man>()
        assertTrue(seated.isNotEmpty())
        // Passengers are inserted below the glass child so they are drawn behind it, and they are
        // set to autodispose.
        assertTrue(seated.all { car.container.children.indexOf(it) < glassIndex && it.autodispose })

        train.passengerDensity = 0f
        // With density 0 no one is seated, and with haveDoorways off the right doorway is hidden
        // too.
        train.haveDoorways = false
        val empty = carriage(train)
        empty.randomise()
        assertTrue(empty.container.children.none { it is Man })
        assertFalse(empty.body.getChildByNameOrNull("rightDoorway")!!.isVisible)
    }

    @Test
    fun carriage_lightTapAndWheels() {
        val train = PassengerTrain(view)
        val car = carriage(train)
        train.add(car)
        car.worldZ = 200f
        car.worldY = 400f
        land.addChild(car)
        // The expected light distances equal worldZ / 10 in both tests: 200 gives 20 here, and 100
        // gives 10 for the locomotive.
        assertArrayEquals(light(20f), car.body.colorTransform, 0.0001f)
        val day = ColorTransformUtil.blend(ColorTransformUtil.create(), 0x73898C, 0.3f)
        // The glass gets a day blend combined with the "light" kind of lighting; after sunset the
        // blend is replaced by a night tint.
        assertArrayEquals(ColorTransformUtil.concat(day, light(20f, "light"), FloatArray(8)), car.glass.colorTransform, 0.0001f)
        wind.setSunElevation(-20f)
        val night = ColorTransformUtil.tint(ColorTransformUtil.create(), 0x8C7F41, 0.1f)
        assertArrayEquals(ColorTransformUtil.concat(night, light(20f, "light"), FloatArray(8)), car.glass.colorTransform, 0.0001f)

        press(car, 100f, -40f)
        // A tap on a stopped train plays bus_ouch; once the train has been told to go and is
        // accelerating, a tap plays bus_applause.
        assertEquals("bus_ouch", lastSound())
        train.go(100f)
        assertEquals(Train.STATE_ACCELERATE, train.state)
        press(car, 100f, -40f)
        assertEquals("bus_applause", lastSound())

        val x = car.worldX
        train.start()
        gl.ticker.tick(1000)
        gl.ticker.tick(1100)
        assertEquals(4f, train.vx, 0f)
        // The ticks at 1000 and 1100 are 100 ms apart, so at vx 4 the car moves 4 × 0.1 = 0.4
        // along x.
        assertEquals(x + 0.4f, car.worldX, 0.0001f)
        // The wheel angle follows from the same step: −100 × 4 / (1000 × 14.5 × 0.5) ≈ −0.0552,
        // and both wheels must match.
        assertEquals(-100 * 4f / (1000 * 14.5f * 0.5f), car.wheel1RotatedPart!!.rotation, 0.0001f)
        assertEquals(car.wheel1RotatedPart!!.rotation, car.wheel2RotatedPart!!.rotation, 0f)
    }

    @Test
    fun dieselLocomotive_placesEngineerAndHeadlight_lightsOnStageOnly_andSounds() {
        val train = PassengerTrain(view)
        val container = sprites.createDisplayObject("DieselLocomotive") as DisplayObjectContainer
        val engineer = factory.randomisePassenger()
        val headlight = sprites.createDisplayObject("Headlight")!!
        val loco = DieselLocomotive(train, view, container, engineer, headlight)
        assertSame(engineer, container.getChildAt(0))
        assertEquals(listOf(22.5f, -32f), listOf(engineer.x, engineer.y))
        assertSame(headlight, container.getChildAt(container.children.size - 1))
        assertEquals("head_light", headlight.name)
        assertEquals(0f, headlight.hitRect.width, 0f)
        val glass = container.getChildByNameOrNull("glass")!!
        loco.updateLight()
        // updateLight does nothing until the locomotive is on the stage, so the glass transform
        // stays null.
        assertNull("no light off stage", glass.colorTransform)

        train.add(loco)
        loco.worldZ = 100f
        land.addChild(loco)
        // The headlight is hidden by day and shown at night, lit with the "light" kind at the
        // locomotive's distance.
        assertFalse(headlight.isVisible)
        assertArrayEquals(light(10f), container.getChildByNameOrNull("body")!!.colorTransform, 0.0001f)
        wind.setSunElevation(-20f)
        assertTrue(headlight.isVisible)
        assertArrayEquals(light(10f, "light"), headlight.colorTransform, 0.0001f)

        assertEquals(listOf("train/diesel_horn", "train/diesel_engine_loop.ogg"), listOf(loco.hornSoundPath, loco.engineSoundPath))
        assertEquals(listOf(2f, 0.4f), listOf(loco.hornVolume, loco.maxEngineVolume))
        press(loco, 200f, -40f)
        assertEquals("train/diesel_horn", lastSound())
        val engine = loco.engineLoop!!
        assertTrue(engine.isPlaying)
        // Right after the horn tap the engine loop is playing at a quarter of maxEngineVolume,
        // 0.1; once the train goes and a tick passes, it reaches the full 0.4.
        assertEquals(0.4f * 0.25f, engine.volume, 0.0001f)
        train.go(40f)
        train.tick(1000)
        assertEquals(0.4f, engine.volume, 0.0001f)
    }
}
