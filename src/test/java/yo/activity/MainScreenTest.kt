package yo.activity

import android.app.AlertDialog
import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import yo.app.R
import yo.lib.gl.stage.landscape.SkyLandscape

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private fun errorText() = shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString()

    @Test
    fun startShowsTheHomeLandscapeOnTheRendererAndTheMenu() {
        val activity = AppTestKit.start()
        val fragment = activity.mainFragment
        assertSame(fragment, activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container))
        val controller = fragment.controller
        assertEquals(SkyLandscape.ID, controller.landscape.info.id)
        assertSame(controller.stageView.renderer.stage, controller.landscape.parent)
        assertTrue(controller.landscape.isAttached && controller.context.isPlay)
        assertSame(fragment.rootView.findViewById(R.id.landscape_container), controller.stageView.parent)
        assertFalse(fragment.isLoading)
        assertEquals("London", fragment.rootView.findViewById<TextView>(R.id.location_title)!!.text.toString())
        val menu = shadowOf(activity).optionsMenu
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
        ToggleFlagAction(fragment.controller, false).invoke()
        assertFalse(fragment.controller.isEnabled || fragment.controller.context.isPlay || fragment.controller.stageView.isRunning)
        AppTestKit.chooseSky("2950159")
        fragment.handleIntent(Intent().putExtra("locationId", "2950159"))
        assertEquals("2950159", fragment.appContext.locationModel.selectedLocation.id)
        ShowMainScreenAction(fragment).invoke()
        assertFalse(fragment.canGoBack())
        assertEquals("#home", fragment.appContext.locationModel.selectedLocation.id)
    }

    @Test
    fun backGoesThroughTheBackStackToHomeThenLeaves() {
        val activity = AppTestKit.start()
        val fragment = activity.mainFragment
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
        AppTestKit.host.landscapeManager.selectLandscape("2950159", "no.such.landscape")
        fragment.handleIntent(Intent().putExtra("locationId", "2950159"))
        AppTestKit.await { !fragment.isLoading }
        assertTrue(errorText().startsWith("Landscape not loaded"))
        assertEquals(SkyLandscape.ID, fragment.controller.landscape.info.id)
    }
}
