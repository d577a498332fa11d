/*
 * Starts the main screen through AppTestKit and checks what MainFragment and its controller show
 * after start, intents, actions, back presses and failed loads. Most tests first give each new
 * location the sky landscape with chooseSky, then send an Intent with a locationId extra to
 * handleIntent. Errors are read from the latest AlertDialog and info messages from the latest
 * Toast. Waiting goes through AppTestKit.await, which pumps the main looper until a condition
 * holds.
 */
package yo.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import lib.mp.core.gl.stage.landscape.WindState
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import rs.lib.mp.time.TimeUtil
import yo.app.R
import yo.lib.gl.stage.landscape.SkyLandscape
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Message of the most recent alert dialog, where ShowErrorAction and load failures show their
     * text.
     */
    private fun errorText() = shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString()

    @Test
    fun startShowsTheHomeLandscapeOnTheRendererAndTheMenu() {
        val activity = AppTestKit.start()
        val fragment = activity.mainFragment
        assertSame(fragment, activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container))
        val controller = fragment.controller
        assertEquals(SkyLandscape.ID, controller.landscape.info.id)
        // The landscape hangs directly under the renderer's stage.
        assertSame(controller.stageView.renderer.stage, controller.landscape.parent)
        assertTrue(controller.landscape.isAttached && controller.context.isPlay)
        assertSame(fragment.rootView.findViewById(R.id.landscape_container), controller.stageView.parent)
        assertFalse(fragment.isLoading)
        assertEquals("London", fragment.rootView.findViewById<TextView>(R.id.location_title)!!.text.toString())
        val menu = shadowOf(activity).optionsMenu
        // Five menu items, with the photo picker among them but hidden.
        assertEquals(5, menu.size())
        assertFalse(menu.findItem(R.id.menu_pick_photo).isVisible)
    }

    @Test
    fun actionsShowMessagesSetTheFlagAndReturnToTheMainScreen() {
        val fragment = AppTestKit.start().mainFragment
        ShowInfoAction(fragment, "Saved").invoke()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        ShowErrorAction(fragment, "Broken").invoke()
        assertEquals("Broken", errorText())
        // Passing false turns off the controller, the context's play state and the stage view's
        // run loop together.
        ToggleFlagAction(fragment.controller, false).invoke()
        assertFalse(fragment.controller.isEnabled || fragment.controller.context.isPlay || fragment.controller.stageView.isRunning)
        AppTestKit.chooseSky("2950159")
        fragment.handleIntent(Intent().putExtra("locationId", "2950159"))
        assertEquals("2950159", fragment.appContext.locationModel.selectedLocation.id)
        // Returns to the home location and leaves nothing to go back to.
        ShowMainScreenAction(fragment).invoke()
        assertFalse(fragment.canGoBack())
        assertEquals("#home", fragment.appContext.locationModel.selectedLocation.id)
    }

    @Test
    fun backGoesThroughTheBackStackToHomeThenLeaves() {
        val activity = AppTestKit.start()
        val fragment = activity.mainFragment
        // 3117735 is sent twice but gives one back step: from it, one press reaches 2950159, a
        // second reaches home, and a third finishes the activity.
        for (id in listOf("2950159", "3117735", "3117735")) {
            AppTestKit.chooseSky(id)
            fragment.handleIntent(Intent().putExtra("locationId", id))
        }
        val selected = fragment.appContext.locationModel.selectedLocation
        activity.onBackPressed()
        assertEquals("2950159", selected.id)
        activity.onBackPressed()
        assertEquals("#home", selected.id)
        assertFalse(fragment.canGoBack() || activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedLoadShowsTheErrorAndKeepsTheLandscapeShown() {
        val fragment = AppTestKit.start().mainFragment
        AppTestKit.chooseSky("2950159")
        // Selects a landscape id that does not exist, so loading for this location fails.
        AppTestKit.host.landscapeManager.selectLandscape("2950159", "no.such.landscape")
        fragment.handleIntent(Intent().putExtra("locationId", "2950159"))
        AppTestKit.await { !fragment.isLoading }
        assertTrue(errorText().startsWith("Landscape not loaded"))
        assertEquals(SkyLandscape.ID, fragment.controller.landscape.info.id)
        assertEquals("London", fragment.rootView.findViewById<TextView>(R.id.location_title)!!.text.toString())
        // A failed load adds no back step, and the title stays on the home location.
        assertFalse(fragment.canGoBack())
    }

    @Test
    fun aLandscapeFileGivenAsContentIsUnpackedAndShown() {
        val fragment = AppTestKit.start().mainFragment
        // An in-memory zip holding one landscape manifest inside a lake folder.
        val zip = ByteArrayOutputStream().also { ZipOutputStream(it).use { z -> z.putNextEntry(ZipEntry("lake/landscape.ywlj")); z.write("{\"version\": 1, \"name\": \"Lake\"}".toByteArray()) } }.toByteArray()
        val uri = Uri.parse("content://files.example/lake.zip")
        // Each open of the content URI gets a fresh stream over the same bytes.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { zip.inputStream() }
        fragment.handleIntent(Intent(Intent.ACTION_VIEW, uri))
        // Waits until the manifest name read from the zip is shown.
        AppTestKit.await { fragment.controller.landscape.info.manifest?.name == "Lake" }
        assertTrue(fragment.canGoBack())
    }

    @Test
    fun dateAndTimeExtrasSetTheContextTime() {
        val fragment = AppTestKit.start().mainFragment
        var time: Long? = null
        // Records the time carried by each change of the context.
        fragment.controller.context.onChange.add { time = (it.value as WindState).time }
        fragment.handleIntent(Intent().putExtra("date", "2025-07-04").putExtra("time", "06:30:15"))
        // Expected time is the date's value plus the time of day's offset.
        assertEquals(TimeUtil.parseDate("2025-07-04") + TimeUtil.parseTime("06:30:15"), time)
    }

    @Test
    fun randomIsResolvedOncePerLocation() {
        val manager = AppTestKit.host.landscapeManager
        // "#random" resolves to the same id for location "1" on every one of the 20 later calls.
        val first = manager.resolveLandscapeId("1", "#random")
        repeat(20) { assertEquals(first, manager.resolveLandscapeId("1", "#random")) }
    }
}
