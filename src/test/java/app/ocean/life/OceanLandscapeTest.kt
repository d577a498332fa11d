/*
 * Tests the ocean landscape, driving time two ways. The load task runs on the main looper. The
 * actors run on the GL ticker, which is advanced by hand in 33 ms steps from a test-owned clock.
 * Each test instance gets one renderer and one wind context, with an Android sound manager and
 * play on. load() builds the landscape by id, waits out its delay and sound load, then attaches
 * it. The tests cover water layer setup by GLES version, boat and dolphin spawning and disposal,
 * the yacht's response to wind, taps on actors and the shiner occlusion share.
 */
package app.ocean.life

import android.os.Looper
import java.time.Duration
import lib.mp.core.gl.stage.landscape.WindContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.android.sound.RsSoundManager
import rs.lib.mp.display.Point
import rs.lib.mp.display.PointerEvent
import rs.lib.mp.render.gl.GlRenderer
import yo.lib.gl.effects.water.real.WaterLayerLoadTask
import yo.lib.gl.stage.landscape.LandscapeLoadTaskFactory

@RunWith(RobolectricTestRunner::class)
class OceanLandscapeTest {
    private val gl = GlRenderer(RuntimeEnvironment.getApplication()).apply { setSize(800, 480) }
    private val wind = WindContext(gl.ticker).apply {
        setRenderer(gl)
        soundManager = RsSoundManager(RuntimeEnvironment.getApplication())
        setPlay(true)
    }
    /**
     * Never null here, because the wind context is given a sound manager above.
     */
    private val sound get() = wind.soundManager!!
    /**
     * Ticker clock in ms, starting at 1000. Only load and tickFor pass it to the ticker, and
     * tickFor only moves it forward.
     */
    private var time = 1000L

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The GLES version is set before the task is built; interactiveWater_needsGles3 shows the
     * water layer depends on it.
     */
    private fun load(glesVersion: Int = 2): OceanLandscape {
        gl.setGlesVersion(glesVersion)
        val task = LandscapeLoadTaskFactory.build(wind, "builtin.ocean")
        task.start()
        // After 1900 ms of idle the task must still be unfinished. The next 300 ms passes the 2 s
        // preload delay.
        idle(1900)
        assertFalse("preload waits 2 s", task.isFinished)
        idle(300)
        // the sound loads on the worker thread; its result comes back through the main looper
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to 5 s of real time, sleeping 5 ms and then running due looper messages. A
        // load that never finishes ends the loop and fails on isSuccess instead of hanging.
        while (!task.isFinished && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            idle(0)
        }
        assertTrue(task.toString(), task.isSuccess)
        val landscape = task.landscape as OceanLandscape
        landscape.setViewportSize(800f, 480f)
        // The first tick uses the test clock's current value, so later tickFor steps continue from
        // it.
        gl.ticker.tick(time)
        gl.stage.addChild(landscape)
        return landscape
    }

    /**
     * Ticks in 33 ms steps until the clock reaches or passes start plus ms. For example, 1100 ms
     * is 34 ticks and ends 22 ms past the mark.
     */
    private fun tickFor(ms: Long) {
        val end = time + ms
        while (time < end) {
            time += 33
            gl.ticker.tick(time)
        }
    }

    private fun life(landscape: OceanLandscape) = landscape.landPart.getChildByName("life") as OceanLifePart

    private fun boats(part: OceanLifePart) = part.container.children.filterIsInstance<BoatActor>()

    // only the actor under test stays, so no other actor takes the pointer
    private fun clearOthers(part: OceanLifePart, keep: Any?) =
        part.container.children.filterIsInstance<app.actor.Actor>().filter { it !== keep }.forEach { it.dispose() }

    /**
     * Dispatches at stage coordinates, so positions from localToGlobal are passed as they are.
     */
    private fun press(type: Int, p: Point) = gl.stage.dispatchPointerEvent(PointerEvent(type, p.x, p.y))

    @Test
    fun loadsById_afterTheDelay_andAttachesWaterAndProjector() {
        val landscape = load(glesVersion = 3)
        val controller = landscape.waterLayer.soundController
        assertNotNull("the sound load hands its controller to the water layer", controller)
        assertSame(sound, controller.soundManager)
        assertNotNull(life(landscape).spriteTree)
        assertTrue(life(landscape).spriteTree.hasSymbol("Yaht"))
        val projector = landscape.view.projector
        // The projector has fov 25 and a y range of -480 to 480, matching the renderer height of
        // 480 set above.
        assertEquals(25f, projector.fov, 0f)
        assertEquals(-480f, projector.minY, 0f)
        assertEquals(480f, projector.maxY, 0f)
        val water = landscape.waterLayer
        // The water layer is the first child of the land part's container and spans the full 800
        // px width.
        assertSame(water, landscape.landPart.container.getChildAt(0))
        assertEquals(800f, water.width, 0f)
        assertNotNull(water.screenTextureObject)
        assertTrue(water.isShowSSS && water.isShowBeach && water.isShowGlobalFoam && water.isShowFoamShadow)
        assertTrue(water.isShowLocalFoam && water.isShowInteractiveWater)
        // Under GLES 3 every listed water feature is on except deep water.
        assertFalse(water.isShowDeepWater)
    }

    @Test
    fun interactiveWater_needsGles3() {
        // Under GLES 2 interactive water is off; the rest of the water setup is checked above with
        // GLES 3.
        assertFalse(load(glesVersion = 2).waterLayer.isShowInteractiveWater)
    }

    @Test
    fun life_spawnsBoatsAndDolphins_disposesLeavers_andStopsOnDetach() {
        val landscape = load()
        val part = life(landscape)
        val first = boats(part)
        // Five boats exist right after load, before the test has ticked.
        assertEquals(5, first.size)
        // boats float on the horizon, inside the view
        assertTrue(first.all { it.localToGlobal(Point(), Point()).y == 160f && landscape.view.globalHorizonLevel == 160f })
        // A dolphin appears within 1100 ms of ticks, and one new boat within a further 1000.
        // Subtracting the first set isolates that newcomer.
        tickFor(1100)
        val dolphin = part.container.children.filterIsInstance<DolphinActor>().single()
        tickFor(1000)
        val entered = boats(part) - first.toSet()
        assertEquals(1, entered.size)
        val boat = entered.single()
        // direction 2 enters at the left edge moving right, 1 at the right edge moving left
        if (boat.direction == 2) assertTrue(boat.screenX < 10 && boat.vx > 0)
        else assertTrue(boat.screenX > 790 && boat.vx < 0)
        // Thirty seconds of ticks must see the dolphin and every initial boat disposed, and the
        // boats removed from their parent.
        tickFor(30_000)
        assertTrue("a dolphin leaves after its jump", dolphin.isDisposed)
        assertTrue("every first boat crossed and was disposed", first.all { it.isDisposed && it.parent == null })

        // At sun elevation -20 each boat's "light" child is visible; at 30 none is. The !! fails
        // if a boat has no such child.
        wind.setSunElevation(-20f)
        assertTrue(boats(part).all { (it.content as rs.lib.mp.display.DisplayObjectContainer).getChildByNameOrNull("light")!!.isVisible })
        wind.setSunElevation(30f)
        assertTrue(boats(part).none { (it.content as rs.lib.mp.display.DisplayObjectContainer).getChildByNameOrNull("light")!!.isVisible })

        gl.stage.removeChild(landscape)
        // Removing the landscape from the stage must leave the ticker's tick30 signal with no
        // listeners.
        assertFalse("detach stops the spawning", wind.ticker.tick30.hasListeners())
    }

    @Test
    fun yacht_followsTheWind() {
        val part = life(load())
        val yacht = YachtLife(part)
        part.container.addChild(yacht)
        // Both cases fit vx = wind speed / 2 × width: -10 gives -5 widths with direction 1, and 2
        // gives 1 width with direction 2.
        wind.setWindSpeed(-10f)
        assertEquals(1, yacht.direction)
        assertEquals(-5 * yacht.width, yacht.vx, 0.001f)
        wind.setWindSpeed(2f)
        assertEquals(2, yacht.direction)
        assertEquals(yacht.width, yacht.vx, 0.001f)
    }

    @Test
    fun tap_pressPlaysPannedSound_tapRollsOrSinks_thenExits() {
        val part = life(load())
        // Clearing all actors first leaves the yacht added next as the only one. clearOthers is
        // called again before each press to remove actors spawned by later ticks.
        clearOthers(part, null)
        val yacht = YachtLife(part)
        part.container.addChild(yacht)
        yacht.worldZ = 100f
        yacht.screenX = 200f
        val at = yacht.localToGlobal(Point(), Point())

        clearOthers(part, yacht)
        press(PointerEvent.DOWN, at)
        val played = sound.played.last()
        assertEquals("yolib/duck-08", played.name)
        // Pan maps screen x across the 800 px width to -1..1, so 200 gives 200 / 800 × 2 - 1 =
        // -0.5.
        assertEquals(200f / 800 * 2 - 1, played.pan, 0.01f)
        // Releasing 2 px left of the press point makes this a tap left of centre, which decides
        // the side of the roll.
        press(PointerEvent.UP, Point(at.x - 2, at.y))
        tickFor(1000)
        assertTrue("tapped left of centre: rolls to side 1", yacht.content.rotation * yacht.directionSign < 0)
        // A second tap during the roll must not add to the action queue. A further 1200 ms of
        // ticks must end with the yacht disposed.
        val queued = yacht.actionQueue.size
        clearOthers(part, yacht)
        press(PointerEvent.DOWN, at)
        press(PointerEvent.UP, at)
        assertEquals("a tap during a roll is ignored", queued, yacht.actionQueue.size)
        tickFor(1200)
        assertTrue(yacht.isDisposed)

        // A fresh CutterLife tapped at its origin must have moved its content down with no
        // rotation after 500 ms, and be disposed within 1600 ms more.
        val cutter = CutterLife(part)
        part.container.addChild(cutter)
        cutter.worldZ = 100f
        cutter.screenX = 400f
        val c = cutter.localToGlobal(Point(), Point())
        clearOthers(part, cutter)
        press(PointerEvent.DOWN, c)
        press(PointerEvent.UP, c)
        tickFor(500)
        assertTrue("second direction 2 sinks", cutter.content.y > 0 && cutter.content.rotation == 0f)
        tickFor(1600)
        assertTrue(cutter.isDisposed)

        // Another 1100 ms of ticks brings a dolphin. It passes hitTest at its origin, yet tapping
        // it adds nothing to the played sounds.
        tickFor(1100)
        val dolphin = part.container.children.filterIsInstance<DolphinActor>().first()
        clearOthers(part, dolphin)
        val before = sound.played.size
        val d = dolphin.localToGlobal(Point(), Point())
        assertTrue(dolphin.hitTest(d.x, d.y))
        press(PointerEvent.DOWN, d)
        press(PointerEvent.UP, d)
        assertEquals("taps on dolphins do nothing", before, sound.played.size)
    }

    @Test
    fun shinerOcclusion_isTheShareOfCirclePointsAboveTheHorizon() {
        val view = load().view
        val horizon = view.globalHorizonLevel
        // A shiner 50 px above the horizon with radius 20 lies entirely above it and gives 1; 50
        // px below it gives 0.
        assertEquals(1f, view.findShinerOcclusion(100f, horizon - 50, 20f), 0f)
        assertEquals(0f, view.findShinerOcclusion(100f, horizon + 50, 20f), 0f)
        // on the horizon the 3 lower points of 8 lie below it
        assertEquals(0.625f, view.findShinerOcclusion(100f, horizon, 20f), 0f)
    }
}
