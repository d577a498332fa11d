/*
 * Checks how landscape load tasks are built from ids and what a loaded landscape does across
 * attach, play, detach, dispose and cancel. LandscapeLoadTaskFactory.build picks the task type
 * from the id: SkyLandscape.ID gives a LandscapeClassLoadTask, a file path or web address gives a
 * PhotoLandscapeLoadTask, and an id starting with # throws. Tests run tasks through
 * LandscapeTestKit, watch a landscape's parts through ProbePart, and use PendingLandscape to keep
 * a load open so it can be cancelled midway.
 */
package yo.lib.gl.stage.landscape

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.render.gl.StageView
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.task.Task
import yo.lib.gl.stage.cover.PrecipiBox
import yo.lib.gl.stage.landscape.photo.PhotoLandscapeLoadTask

@RunWith(RobolectricTestRunner::class)
class LandscapeLoadTest {
    private val kit = LandscapeTestKit()

    /** Records the play changes and attachment it sees. */
    class ProbePart : LandscapePart("probe") {
        // Holds the play flags in the order doPlay received them.
        val plays = ArrayList<Boolean>()
        override fun doPlay(play: Boolean) {
            plays.add(play)
        }
    }

    /** A landscape whose preload never ends, to cancel its load. */
    class PendingLandscape : Landscape() {
        override fun doContributePreloadTask(parent: AsyncTask) {
            // Nothing finishes this added task, so the parent preload never ends.
            parent.add(Task())
            // Records the instance so the test can reach the landscape the factory created.
            last = this
        }

        companion object {
            /**
             * Shared across tests; it holds the last PendingLandscape whose preload started.
             */
            var last: PendingLandscape? = null
        }
    }

    @Test
    fun skyLandscapeLoadsAttachesPlaysAndDisposes() {
        val task = LandscapeLoadTaskFactory.build(kit.context, SkyLandscape.ID)
        assertTrue(task is LandscapeClassLoadTask)
        kit.run(task)
        val landscape = task.landscape as SkyLandscape
        val probe = ProbePart()
        landscape.view.landPart.add(probe)

        kit.renderer.setSize(1080, 1920)
        landscape.setViewportSize(1080f, 1920f)
        kit.renderer.stage.addChild(landscape)
        // Starting the stage view and idling lets the ticker run, which the ticker time check
        // confirms.
        StageView(kit.app, kit.renderer).start()
        kit.idle(100)
        assertTrue(kit.renderer.ticker.time > 0)

        val view = landscape.view
        // A part added after loading, the probe, is attached too once the landscape is on the
        // stage.
        for (part in listOf(landscape.rootPart, view, view.landPart, view.sunGlowPart, view.precipiBox, probe)) {
            assertTrue("$part attached", part.isAttached)
        }
        assertTrue(view.precipiBox is PrecipiBox)
        assertEquals("land", view.landPart.dob.name)
        val root = landscape.rootPart.container
        assertSame(root, landscape.getChildAt(0))
        assertNotNull(root.getChildByNameOrNull("land"))
        assertNotNull(root.getChildByNameOrNull("classicSky"))

        kit.context.isPlay = true
        kit.context.isPlay = false
        // Setting isPlay on the context reaches the probe as true, then false.
        assertEquals(listOf(true, false), probe.plays)

        kit.renderer.stage.removeChild(landscape)
        // Removing from the stage detaches the parts and takes land out of the root container.
        assertFalse(view.landPart.isAttached)
        assertFalse(probe.isAttached)
        assertNull(root.getChildByNameOrNull("land"))

        landscape.dispose()
        assertTrue(landscape.isLandscapeDisposed)
        assertTrue(probe.isDisposed)
        assertTrue(landscape.rootPart.children.isEmpty())
        kit.context.isPlay = true
        // After dispose a play change no longer reaches the probe, so it still holds two entries.
        assertEquals(2, probe.plays.size)
    }

    @Test
    fun idWithHashIsRejected() {
        assertThrows(IllegalArgumentException::class.java) {
            LandscapeLoadTaskFactory.build(kit.context, "#random")
        }
    }

    @Test
    fun pathsAndAddressesLoadAsPhotoLandscapes() {
        val path = LandscapeLoadTaskFactory.build(kit.context, "/sdcard/landscapes/lake")
        assertEquals("file:///sdcard/landscapes/lake", (path as PhotoLandscapeLoadTask).uri.toString())
        val url = LandscapeLoadTaskFactory.build(kit.context, "https://example.org/landscape/lake")
        assertEquals("https://example.org/landscape/lake", (url as PhotoLandscapeLoadTask).landscapeId)
    }

    @Test
    fun unknownIdFinishesWithError() {
        val task = kit.run(LandscapeLoadTaskFactory.build(kit.context, "org.example.none"))
        // An unknown id does not throw; the task finishes with an error set.
        assertNotNull(task.error)
    }

    @Test
    fun cancelAfterStartDisposesTheLandscape() {
        val info = LandscapeInfo("org.example.pending")
        // Registering the info with this class makes the factory build a PendingLandscape for the
        // id.
        info.landscapeClass = PendingLandscape::class.java
        LandscapeInfoCollection.put(info)
        val task = LandscapeLoadTaskFactory.build(kit.context, info.id)
        task.start()
        // Idling lets the load reach the preload, which sets last while the task stays unfinished.
        kit.idle(50)
        val built = PendingLandscape.last!!
        assertSame(built, task.landscape)
        assertFalse(task.isFinished)

        task.cancel()
        // Cancelling clears the task's landscape and disposes the one it had built.
        assertNull(task.landscape)
        assertTrue(built.isLandscapeDisposed)
    }
}
