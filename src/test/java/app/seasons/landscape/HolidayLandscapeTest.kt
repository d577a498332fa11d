/*
 * Tests the holiday landscape through LandscapeKit. The checks cover the kinds and order of its
 * book parts, the foreground hung in the land part and the wind sound. They also cover how the
 * screenshot and video capture setups pose horses and lightning. Config.mediumLayout is a global
 * flag that one test turns on, so the @After hook turns it off again for the next test.
 */
package app.seasons.landscape

import app.main.landscape.builtin.park.LandscapeKit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.Config
import rs.lib.mp.sound.SoundManager
import rs.lib.sound.BrookSoundLoop
import yo.lib.gl.animals.horse.Horse
import yo.lib.gl.effects.halloween.HalloweenPumpkinPart
import yo.lib.gl.effects.newyearTree.NewyearTreePart
import yo.lib.gl.stage.landscape.parts.AirCoveredPart
import yo.lib.gl.stage.landscape.parts.BirdsPart
import yo.lib.gl.stage.landscape.parts.SnowmanPart
import yo.lib.gl.stage.landscape.parts.StaticObjectPart
import yo.lib.gl.stage.landscape.parts.airplane.AirplanesPart
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart
import yo.lib.gl.stage.landscape.parts.garland.GarlandPart
import yo.lib.gl.stage.sky.lightening.Lightening
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsePart

@RunWith(RobolectricTestRunner::class)
class HolidayLandscapeTest {
    @After
    fun resetLayout() {
        Config.mediumLayout = false
    }

    /**
     * Exactly one HorseHostPart must be in the book. The horses are its container's Horse children
     * in child order, which the index-based asserts below rely on.
     */
    private fun host(kit: LandscapeKit) = kit.book.children.filterIsInstance<HorseHostPart>().single()
    private fun horses(kit: LandscapeKit) = host(kit).container.children.filterIsInstance<Horse>()

    @Test
    fun holidayLoadsItsParts() {
        val sound = SoundManager()
        val kit = LandscapeKit("builtin.holiday") { it.soundManager = sound }
        val holiday = kit.landscape as HolidayLandscape
        val kinds = kit.book.children.map { it.javaClass }
        // The class list must match exactly, including the two StaticObjectPart entries, so adding
        // or moving a part fails this test.
        assertEquals(listOf(BalloonsPart::class.java, HolidayDecorPart::class.java, SingleTreePart::class.java,
                House::class.java, StaticObjectPart::class.java, StaticObjectPart::class.java, AirCoveredPart::class.java,
                HorseHostPart::class.java, NewyearTreePart::class.java, BirdsPart::class.java, SnowmanPart::class.java,
                AirplanesPart::class.java, GarlandPart::class.java, HalloweenPumpkinPart::class.java, SnowPart::class.java), kinds)
        assertEquals("crow", kit.book.children.filterIsInstance<BirdsPart>().single().birdType)
        // the burdock foreground hangs straight in the land part and shows its own collection
        assertTrue(holiday.foreground.parent === kit.landscape.view.landPart)
        assertNotNull(kit.landscape.view.landPart.container.getChildByNameOrNull("foreground"))
        for (name in listOf("trees_mc", "distantFence_mc", "house_mc", "ground_mc", "garland_mc", "singleTreeContainer_mc",
                "horses", "newyearTree", "birds", "airplane", "pumpkin", "snowfall", "balloons")) {
            assertNotNull(name, kit.book.container.getChildByNameOrNull(name))
        }
        // the wind sound plays with the landscape
        kit.context.setWindSpeed(10f)
        // The cast assumes every playing loop is a BrookSoundLoop. Wind speed 10 must have the
        // wind loop playing.
        assertTrue(sound.playingLoops.any { (it as BrookSoundLoop).path == "yolib/wind_loop_1.ogg" })
        kit.landscape.dispose()
        assertTrue(sound.playingLoops.isEmpty())

        // With the context settings disabled at load, the book holds no SnowPart.
        val noSnow = LandscapeKit("builtin.holiday") { it.settings.isEnabled = false }
        assertTrue(noSnow.book.children.none { it is SnowPart })
    }

    @Test
    fun screenshotsPoseTheHorses() {
        val kit = LandscapeKit("builtin.holiday")
        val holiday = kit.landscape as HolidayLandscape
        // For shot "0" the callback runs before setupScreenshot returns, so done is already 1.
        var done = 0
        holiday.setupScreenshot("0") { done++ }
        assertEquals(1, done)
        var h = horses(kit)
        assertEquals(3, h.size)
        // Scales are compared with the first horse's: 0.9 and 1.1 times it here, and 1.5 times it
        // for the third horse in medium layout.
        val base = h[0].scale
        assertEquals(253.73134f, h[0].worldX, 1e-3f)
        assertFalse(h[0].trackStack.selectedTrack!!.isPlaying)
        assertEquals("start_walk_left", h[1].trackStack.selectedTrack!!.name)
        // Horse 0's track is stopped, horse 1 is at frame 11 of start_walk_left facing direction
        // 1, and horse 2 grazes facing direction 1.
        assertEquals(11, h[1].trackStack.selectedTrack!!.timeline.frame)
        assertEquals(1, h[1].direction)
        assertEquals(base * 0.9f, h[1].scale, 1e-6f)
        assertEquals("graze_left", h[2].trackStack.selectedTrack!!.name)
        assertEquals(1, h[2].direction)
        assertEquals(base * 1.1f, h[2].scale, 1e-6f)

        holiday.setupScreenshot("1") { done++ }
        h = horses(kit)
        assertEquals(3, h.size)
        // Shot "1" keeps three horses but turns the third to direction 2.
        assertEquals(2, h[2].direction)

        // Medium layout moves the first horse from about 253.7 to about 82.1 and puts horses 0 and
        // 1 on the same y.
        Config.mediumLayout = true
        holiday.setupScreenshot("0") { done++ }
        h = horses(kit)
        assertEquals(82.089554f, h[0].worldX, 1e-3f)
        assertEquals(h[0].worldY, h[1].worldY)
        assertEquals(base * 1.5f, h[2].scale, 1e-6f)
        // Shot "10" leaves the horse host with no Horse children.
        holiday.setupScreenshot("10") { done++ }
        assertEquals(4, done)
        assertTrue(horses(kit).isEmpty())
    }

    @Test
    fun lighteningShotAddsTwoBoltsOnce() {
        val kit = LandscapeKit("builtin.holiday")
        val holiday = kit.landscape as HolidayLandscape
        // Bolts are added to the sky view's lightening container; the !! requires the holiday
        // landscape to have a sky part.
        val box = holiday.view.skyPart!!.skyView.lightening
        var done = 0
        // Here shot "10" calls back only after the looper runs: done is 0 right after the call and
        // 1 after 50 ms of idle.
        holiday.setupScreenshot("10") { done++ }
        assertEquals(0, done)
        kit.idle(50)
        assertEquals(1, done)
        // Two bolts are added, each lying within the 960 px viewport width set by LandscapeKit.
        assertEquals(2, box.children.size)
        assertTrue("bolts across the sky", box.children.all { it.x >= 0f && it.x + (it as Lightening).body.width <= 960f })
        // Repeating shot "10" calls back again but adds no more bolts. An unknown id still calls
        // back.
        holiday.setupScreenshot("10") { done++ }
        assertEquals(2, done)
        assertEquals(2, box.children.size)
        holiday.setupScreenshot("other") { done++ }
        assertEquals(3, done)
        // Detaching the landscape from the stage removes the bolts.
        kit.renderer.stage.removeChild(holiday)
        assertEquals(0, box.children.size)
    }

    @Test
    fun videoCapturePosesTwoBrowsingHorses() {
        val kit = LandscapeKit("builtin.holiday")
        // Video capture with "track" gives the host two WalkingHorsePart children. The second
        // starts near x 820.9 and must move left within 3 s of looper time.
        kit.landscape.setupVideoCapture("track")
        val parts = host(kit).children.filterIsInstance<WalkingHorsePart>()
        assertEquals(2, parts.size)
        assertEquals(820.8955f, parts[1].horse.worldX, 1e-3f)
        // the stopped horse grazes, the second goes on walking from its staged stride
        assertEquals(Horse.GRAZE, parts[0].horse.trackStack.selectedTrack!!.name)
        val x = parts[1].horse.worldX
        kit.idle(3000)
        assertTrue(parts[1].horse.worldX < x)
    }
}
