/*
 * Tests the park landscape loaded through LandscapeKit, starting with which named pieces sit on
 * the season page and in what child order. They also cover how the page follows the set time,
 * where the Easter egg is placed, and how the brook loop reacts to temperature, play state and
 * disposal. Each test builds its own kit. Time, sound manager and holiday date are set per case,
 * sometimes in the configure lambda so they apply before load.
 */
package app.main.landscape.builtin.park

import app.main.model.core.stage.context.LandscapeContextHolder
import app.weather.text.Weather
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.sound.SoundManager
import rs.lib.sound.BrookSoundLoop
import yo.lib.gl.effects.eggHunt.EggActor
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsePart
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsesPart
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SeasonalLandscapeTest {
    /**
     * Gives midnight UTC of the date in epoch millis. clear() drops the current time fields, so
     * only year, month (a zero-based Calendar constant) and day are set.
     */
    private fun utc(year: Int, month: Int, day: Int) =
        GregorianCalendar(TimeZone.getTimeZone("UTC")).apply { clear(); set(year, month, day) }.timeInMillis

    @Test
    fun parkLoadsItsPartsOnTheSeasonPage() {
        val kit = LandscapeKit("builtin.park")
        val park = kit.landscape as SeasonalLandscape
        assertEquals(200f, park.view.parallaxDistanceToLand)
        assertEquals(9, park.view.skyLine.points.size)
        assertEquals(680f, park.view.skyLine.points[2].y)
        // Names are looked up on the book's container, the page it currently shows.
        val page = kit.book.container
        for (name in listOf("farForest_mc", "farField_mc", "farRightForest_mc", "centerGround_mc", "smallTrees_mc",
                "pagoda_mc", "bridgeReflection_mc", "leftWaterStones_mc", "rightWaterStones_mc", "piles_mc", "bridge_mc",
                "middleGround_mc", "rightGround_mc", "lake_mc", "bridgeLamps_mc", "reeds_mc", "leftForeground_mc",
                "rightForeground_mc", "stone3_mc", "stone4_mc", "stone5_mc", "stone8_mc", "airplane", "pumpkin")) {
            assertNotNull(name, page.getChildByNameOrNull(name))
        }
        val stones = kit.book.children.filterIsInstance<StoneForegroundPart>().single()
        // The expected distances follow the stone part's child order, so reordering its children
        // fails this even with the same set of values.
        assertEquals(listOf(10f, 10f, 20f, 20f, 30f, 10f), stones.children.map { it.distance })
        val index = { name: String -> page.getChildIndexByName(name) }
        // Smaller indices are earlier children of the page: birds and horses come before the
        // bridge, and balloons come before the far forest.
        assertTrue(index("birds_mc") < index("bridge_mc") && index("horses") < index("bridge_mc"))
        assertTrue(index("balloons") < index("farForest_mc"))
        // the air covers the higher (farther) pieces of the right ground more
        val ground = page.getChildByNameOrNull("rightGround_mc") as DisplayObjectContainer
        assertFalse(ground.getChildAt(0).colorTransform!!.contentEquals(ground.getChildAt(2).colorTransform!!))
        val balloons = kit.book.children.filterIsInstance<BalloonsPart>().single()
        // The balloons' ground level is the horses' 825 line multiplied by the view's vector
        // scale.
        assertEquals(825f * park.view.vectorScale, balloons.groundLevel)

        // one horse enters its area (0..500 at y 825) from the left and walks in
        val horses = kit.book.children.filterIsInstance<WalkingHorsesPart>().single()
        val horse = (horses.children.single() as WalkingHorsePart).horse
        assertEquals(825f, horse.worldY)
        // Direction 2 goes with a negative start x. Three seconds of looper time must then move
        // the horse to the right.
        assertEquals(2, horse.direction)
        val x0 = horse.worldX
        assertTrue(x0 < 0f)
        kit.idle(3000)
        assertTrue(horse.worldX > x0)

        assertTrue(park.windModel.isPlay)
        // The wind model's play flag follows the context's. The model is kept in a local so it can
        // still be checked after the landscape is disposed.
        kit.context.setPlay(false)
        assertFalse(park.windModel.isPlay)
        val model = park.windModel
        park.dispose()
        assertTrue(model.isDisposed)
    }

    @Test
    fun pageTurnsWithTheSeason() {
        val kit = LandscapeKit("builtin.park")
        // January 10 gives winter. Setting the time after load swaps the page, so the container is
        // fetched again after the July change.
        kit.context.setTime(utc(2024, Calendar.JANUARY, 10))
        assertEquals("winter", kit.book.seasonId)
        val page = kit.book.container
        assertNotNull(page.getChildByNameOrNull("snowman"))
        val field = page.getChildByNameOrNull("farField_mc") as DisplayObjectContainer
        assertTrue(field.getChildByNameOrNull("snow")!!.isVisible)

        kit.context.setTime(utc(2024, Calendar.JULY, 10))
        assertEquals("summer", kit.book.seasonId)
        assertNull(kit.book.container.getChildByNameOrNull("snowman"))
        assertNotNull(kit.book.container.getChildByNameOrNull("farField_mc"))
        // a time set before load picks the first page
        assertEquals("autumn", LandscapeKit("builtin.park") { it.setTime(utc(2024, Calendar.OCTOBER, 10)) }.book.seasonId)
    }

    @Test
    fun eggSitsOnTheRightWaterStonesDuringTheEggHunt() {
        // The egg is added only when the holiday holder's date is Easter Sunday; the June 1 kit
        // below has no EggActor.
        val easter = LandscapeContextHolder.easterSunday(2024).timeInMillis
        val kit = LandscapeKit("builtin.park") { it.landscapeContextHolder.setDate(easter) }
        val stones = kit.book.container.getChildByNameOrNull("rightWaterStones_mc") as DisplayObjectContainer
        val egg = stones.children.filterIsInstance<EggActor>().single()
        // The egg is a child of the right water stones container itself. Its distance of 200
        // equals the land parallax distance checked in the first test.
        assertEquals(322f, egg.worldX, 0.01f)
        assertEquals(865.95f, egg.worldY, 0.01f)
        assertEquals(0.95f * kit.landscape.view.vectorScale, egg.scale, 1e-6f)
        assertEquals(200f, egg.distance)

        val plain = LandscapeKit("builtin.park") { it.landscapeContextHolder.setDate(utc(2024, Calendar.JUNE, 1)) }
        val plainStones = plain.book.container.getChildByNameOrNull("rightWaterStones_mc") as DisplayObjectContainer
        assertTrue(plainStones.children.none { it is EggActor })
    }

    @Test
    fun brookFollowsTheTemperatureAndThePlayState() {
        val sound = SoundManager()
        val kit = LandscapeKit("builtin.park") { it.soundManager = sound }
        // Reads the playing loops on each call, matching by path among the BrookSoundLoops, so
        // null means the brook is not playing at that moment.
        val brook = { sound.playingLoops.filterIsInstance<BrookSoundLoop>().firstOrNull { it.path == "yolib/brook_loop_1.ogg" } }
        // unknown temperature keeps the brook on
        assertEquals(0.8f, brook()!!.volume, 1e-6f)
        assertEquals(1f, brook()!!.pitch)
        assertEquals(1, brook()!!.channel)
        // Valid weather at -2 silences the brook while -1.5 brings it back, so the cut-off lies
        // between those two values.
        kit.context.setWeather(Weather().apply { valid = true; temperature.value = -2f })
        assertNull(brook())
        kit.context.setWeather(Weather().apply { valid = true; temperature.value = -1.5f })
        assertNotNull(brook())

        // Stopping play empties every playing loop, not only the brook. Resuming restarts the
        // brook, and dispose empties them again.
        kit.context.setPlay(false)
        assertTrue(sound.playingLoops.isEmpty())
        kit.context.setPlay(true)
        assertNotNull(brook())
        kit.landscape.dispose()
        assertTrue(sound.playingLoops.isEmpty())
    }

    @Test
    fun noSoundControllerWithoutSoundManager() {
        val kit = LandscapeKit("builtin.park")
        // Reflection reads the private soundController field. With no sound manager given to the
        // context, it stays null.
        val field = SeasonalLandscape::class.java.getDeclaredField("soundController").apply { isAccessible = true }
        assertNull(field.get(kit.landscape))
        kit.landscape.dispose()
    }
}
