/*
 * Checks IntentUtils' store, URL and dialog helpers against Robolectric's package manager. Upgrade
 * intents depend on whether billing reports subscriptions. Opening the store falls back from the
 * store link to the web listing and then to a toast, and the click event is logged even when
 * opening fails. The uninstall and incompatible dialogs finish their activity once answered or
 * dismissed.
 */
package yo.host.ui

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    
    @Test
    fun upgradeGoesToTheStoreUnlessBillingHasSubscriptions() {
        AppTestKit.start()
        // While billing does not support subscriptions, the upgrade intent is a market link to the
        // app.
        assertEquals("market://details?id=yo.app", IntentUtils.createUpgradeIntent(app, 2).dataString)
        AppTestKit.host.licenseManager.billing.setSubscriptionSupported(true)
        val subscription = IntentUtils.createUpgradeIntent(app, 2)
        assertEquals(SubscriptionIntents.ACTION_SUBSCRIBE, subscription.action)
        // The open mode passed in, 2, comes back as EXTRA_OPEN_MODE.
        assertEquals(2, subscription.getIntExtra(SubscriptionIntents.EXTRA_OPEN_MODE, -1))
    }

    @Test
    fun openUrlFallsBackToTheListingThenToAToastAndLogsTheClick() {
        val activity = AppTestKit.start()
        // With checkActivities(true), starting an unresolvable intent fails, so the fallbacks are
        // actually exercised.
        shadowOf(app).checkActivities(true)
        // only a browser: the store app link fails, the web listing opens
        val browser = ComponentName("org.browser", "org.browser.Main")
        val packages = shadowOf(app.packageManager)
        packages.addActivityIfNotPresent(browser)
        // Only https VIEW intents resolve, so the store link fails and the web listing opens.
        packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        IntentUtils.openStore(app)
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.startsWith("https://play.google.com/store/apps/details?id=yo.app&"))
        // With the browser removed nothing resolves, so openUrl ends in the toast.
        packages.removeActivity(browser)
        IntentUtils.openUrl(app, "weird://nothing")
        assertEquals("No Activity found to open the store", ShadowToast.getTextOfLatestToast())
        // The two calls logged two click events, the failing one included.
        assertEquals(2, AppTestKit.host.eventTracker.events.count { it == "click_open_unlimited_in_store" })
        IntentUtils.openUri(activity, Uri.parse("weird://nothing"))
        // openUri shows a plain "Error" toast when nothing can open the Uri.
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun uninstallDialogOnlyWithTheFreeEditionAndIncompatibleDialogFinishes() {
        val activity = AppTestKit.start()
        // With no free edition installed, no dialog is shown.
        IntentUtils.showUninstallFreeDialog(activity)
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "yo.app.free" })
        IntentUtils.showUninstallFreeDialog(activity)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog cannot be cancelled, so the user must press a button.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestKit.idle()
        // The positive button starts an activity for the free package's Uri and then finishes this
        // activity.
        assertEquals("package:yo.app.free", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(activity.isFinishing)

        val other = AppTestKit.start()
        IntentUtils.showIncompatibleDialog(other, "no GLES 2")
        assertEquals(":( no GLES 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        // Dismissing the incompatible dialog also finishes the activity, which shows only after
        // idling.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        AppTestKit.idle()
        assertTrue(other.isFinishing)
    }
}
