package yo.activity

import android.app.AlertDialog
import android.content.Intent
import android.view.View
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
import rs.lib.mp.render.gl.StageView
import yo.app.R
import yo.lib.gl.stage.landscape.SkyLandscape

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Test
    fun startShowsTheHomeLandscapeOnTheRendererAndTheMenu() {
        val activity = AppTestKit.start()
        val fragment = activity.mainFragment
        assertSame(fragment, activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container))
        val controller = fragment.controller
        val landscape = controller.landscape
        assertEquals(SkyLandscape.ID, landscape.info.id)
        assertSame(controller.stageView.renderer.stage, landscape.parent)
        assertTrue(landscape.isAttached)
        assertTrue(controller.stageView.parent === fragment.rootView.findViewById(R.id.landscape_container))
        assertTrue(controller.isEnabled && controller.context.isPlay)
        assertFalse(fragment.isLoading)
        assertEquals("London", fragment.rootView.findViewById<TextView>(R.id.location_title)!!.text.toString())
        assertFalse(fragment.canGoBack())
        val menu = shadowOf(activity).optionsMenu
        assertEquals(5, menu.size())
        // photo picking is for debug builds only
        assertFalse(menu.findItem(R.id.menu_pick_photo).isVisible)
        assertTrue(menu.findItem(R.id.menu_guide).isVisible)
        assertTrue(controller.describeStage().contains("SkyLandscape"))
    }

    @Test
    fun actionsShowMessagesSetTheFlagAndReturnToTheMainScreen() {
        val activity = AppTestKit.start()
        val fragment = activity.mainFragment
        ShowInfoAction(fragment, "Saved").invoke()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        ShowErrorAction(fragment, "Broken").invoke()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Broken", shadowOf(dialog).message.toString())
        ToggleFlagAction(fragment.controller, false).invoke()
        assertFalse(fragment.controller.isEnabled)
        assertFalse(fragment.controller.context.isPlay)
        assertFalse(fragment.controller.stageView.isRunning)

        AppTestKit.chooseSky("2950159")
        fragment.handleIntent(Intent().putExtra("locationId", "2950159"))
        assertTrue(fragment.canGoBack())
        assertEquals("2950159", fragment.appContext.locationModel.selectedLocation.id)
        ShowMainScreenAction(fragment).invoke()
        assertFalse(fragment.canGoBack())
        assertEquals("#home", fragment.appContext.locationModel.selectedLocation.id)
    }

    @Test
    fun backGoesThroughTheBackStackToHomeThenLeaves() {
        val activity = AppTestKit.start()
        val fragment = activity.mainFragment
        AppTestKit.chooseSky("2950159")
        AppTestKit.chooseSky("3117735")
        fragment.handleIntent(Intent().putExtra("locationId", "2950159"))
        fragment.handleIntent(Intent().putExtra("locationId", "3117735"))
        // the same location again is not stacked twice
        fragment.handleIntent(Intent().putExtra("locationId", "3117735"))
        val selected = fragment.appContext.locationModel.selectedLocation
        activity.onBackPressed()
        assertEquals("2950159", selected.id)
        activity.onBackPressed()
        assertEquals("#home", selected.id)
        assertFalse(fragment.canGoBack())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedLandscapeLoadShowsTheErrorAndEndsLoading() {
        val activity = AppTestKit.start()
        val fragment = activity.mainFragment
        AppTestKit.host.landscapeManager.selectLandscape("2950159", "no.such.landscape")
        fragment.handleIntent(Intent().putExtra("locationId", "2950159"))
        AppTestKit.await { !fragment.isLoading }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(shadowOf(dialog).message.toString().startsWith("Landscape not loaded"))
        // the landscape shown before stays
        assertEquals(SkyLandscape.ID, fragment.controller.landscape.info.id)
        assertEquals(View.GONE, fragment.rootView.findViewById<View>(R.id.loading_progress)!!.visibility)
    }
}
