package yo.host.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import yo.activity.AppTestKit
import yo.activity.subscription.SubscriptionIntents

@RunWith(RobolectricTestRunner::class)
class IntentUtilsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun upgradeGoesToTheStoreUnlessBillingHasSubscriptions() {
        AppTestKit.start()
        val store = IntentUtils.createUpgradeIntent(app, 2)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=yo.app", store.dataString)
        assertTrue(store.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        AppTestKit.host.licenseManager.billing.setSubscriptionSupported(true)
        val subscription = IntentUtils.createUpgradeIntent(app, 2)
        assertEquals(SubscriptionIntents.ACTION_SUBSCRIBE, subscription.action)
        assertEquals(2, subscription.getIntExtra(SubscriptionIntents.EXTRA_OPEN_MODE, -1))
        assertFalse(subscription.getBooleanExtra(SubscriptionIntents.EXTRA_UPGRADE_OR_STORE, true))
    }

    @Test
    fun openUrlFallsBackToTheStoreLinkThenToAToastAndLogsTheClick() {
        AppTestKit.start()
        val app = shadowOf(app)
        app.checkActivities(true)
        // only a browser is there: the store app link fails, the web listing opens
        val browser = ComponentName("org.browser", "org.browser.Main")
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packages.addActivityIfNotPresent(browser)
        packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        IntentUtils.openStore(RuntimeEnvironment.getApplication())
        assertEquals("https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dyowindow_free", app.nextStartedActivity.dataString)
        assertNull(ShadowToast.getTextOfLatestToast())

        IntentUtils.openUrl(RuntimeEnvironment.getApplication(), "weird://nothing")
        assertEquals("https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dyowindow_free", app.nextStartedActivity.dataString)
        packages.removeActivity(browser)
        IntentUtils.openUrl(RuntimeEnvironment.getApplication(), "weird://nothing")
        assertEquals("No Activity found to open the store", ShadowToast.getTextOfLatestToast())
        assertEquals(3, AppTestKit.host.eventTracker.events.count { it == "click_open_unlimited_in_store" })
    }

    @Test
    fun openUriWithoutAnAppShowsTheErrorToast() {
        val activity = AppTestKit.start()
        shadowOf(app).checkActivities(true)
        IntentUtils.openUri(activity, Uri.parse("weird://nothing"))
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun uninstallDialogOnlyWithTheFreeEditionInstalled() {
        val activity = AppTestKit.start()
        val before = ShadowAlertDialog.getLatestAlertDialog()
        IntentUtils.showUninstallFreeDialog(activity)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() === before)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "yo.app.free" })
        IntentUtils.showUninstallFreeDialog(activity)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Uninstall \"YoWindow Free\"", shadowOf(dialog).title.toString())
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestKit.idle()
        val delete = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals("package:yo.app.free", delete.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun incompatibleDialogFinishesTheActivityOnDismiss() {
        val activity = AppTestKit.start()
        IntentUtils.showIncompatibleDialog(activity, "no GLES 2")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(":( no GLES 2", shadowOf(dialog).title.toString())
        assertFalse(activity.isFinishing)
        dialog.dismiss()
        AppTestKit.idle()
        assertTrue(activity.isFinishing)
    }
}
