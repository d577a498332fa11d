/*
 * Drives the paid-feature dialog under Robolectric and checks its labels, layout and button
 * callbacks through one shared log of callback names. Each test calls show, which starts an
 * activity, builds the dialog with a placeholder image, wires the cancel, dismiss and unlock
 * callbacks to append to the log, applies the test's own setup block and shows the dialog. click
 * then clicks a view in the latest dialog, lets the app idle and returns the log, so assertions
 * read the callbacks in the order they fired.
 */
package yo.host.ui

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import rs.lib.mp.event.EventListener
import yo.activity.AppTestKit
import yo.activity.subscription.SubscriptionIntents
import yo.app.R
import yo.app.view.ads.InterstitialOwner
import yo.app.view.ads.RewardedVideoOwner

@RunWith(RobolectricTestRunner::class)
class PaidFeatureDialogTest {
    /**
     * Every callback appends here, and nothing clears it except the tests, so a test that shows
     * twice clears it first to compare only the last click.
     */
    private val log = ArrayList<String>()
    private lateinit var activity: android.app.Activity

    /**
     * The config block runs after the callbacks are wired and before show, so options such as
     * trial days or the rewarded video apply to a fully built dialog.
     */
    private fun show(config: PaidFeatureDialog.() -> Unit = {}) {
        activity = AppTestKit.start()
        val dialog = PaidFeatureDialog(activity, "Radar", "See the rain coming", 3)
        dialog.setImageResId(R.drawable.paid_feature_placeholder)
        dialog.cancelAction = Runnable { log.add("cancel") }
        dialog.dismissEvent.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                log.add("dismiss")
            }
        })
        dialog.config()
        dialog.show { log.add("unlock") }
    }

    /**
     * Always reads from the most recently shown dialog, so after a second show the new dialog's
     * views are used; the !! fails the test at once on a missing id.
     */
    private fun view(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)!!

    private fun text(id: Int) = view(id) as TextView

    private fun click(id: Int): List<String> {
        view(id).performClick()
        AppTestKit.idle()
        return log
    }

    @Test
    fun lastTrialDayIsRedAndTryUnlocks() {
        show { setTrialDaysLeft(1) }
        assertEquals(View.VISIBLE, view(R.id.image).visibility)
        assertEquals(View.GONE, view(R.id.reward_box).visibility)
        assertEquals("Final day", text(R.id.trial_days_left_notice).text.toString())
        assertEquals(0xFFAF1900.toInt(), (text(R.id.trial_days_left_notice).background as ColorDrawable).color)
        // Try fires the unlock callback before the dismiss listener.
        assertEquals(listOf("unlock", "dismiss"), click(R.id.try_button))
    }

    @Test
    fun rewardedVideoPaysOnlyWhenGrantedAndNotNowCancelsFirst() {
        show { initRewardedVideo(RewardedVideoOwner(), InterstitialOwner()) }
        assertEquals("Watch video", text(R.id.watch_reward_video).text.toString())
        // Without a granted reward, watching only dismisses and unlock is never logged.
        assertEquals(listOf("dismiss"), click(R.id.watch_reward_video))
        log.clear()
        show { initRewardedVideo(RewardedVideoOwner().also { it.setRewardGranted(true) }, InterstitialOwner()) }
        assertEquals(listOf("unlock", "dismiss"), click(R.id.watch_reward_video))
        log.clear()
        show()
        // With no rewarded video set up, the same button reads Try instead.
        assertEquals("Try", text(R.id.watch_reward_video).text.toString())
        // Not now runs the cancel action before the dismiss listener.
        assertEquals(listOf("cancel", "dismiss"), click(R.id.not_now))
    }

    @Test
    fun addAndImageStartTheStorePageOrTheSubscription() {
        show()
        click(R.id.add_button)
        assertEquals("market://details?id=yo.app", shadowOf(activity).nextStartedActivity.dataString)
        AppTestKit.host.licenseManager.billing.setSubscriptionSupported(true)
        click(R.id.image)
        assertEquals(SubscriptionIntents.ACTION_SUBSCRIBE, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    @Config(qualifiers = "land")
    fun phonesInLandscapeHideImageAndSummary() {
        show { showReward = false }
        assertEquals(View.GONE, view(R.id.image).visibility)
        assertEquals(View.GONE, view(R.id.summary).visibility)
        assertEquals(View.VISIBLE, view(R.id.yowindow_box).visibility)
    }
}
