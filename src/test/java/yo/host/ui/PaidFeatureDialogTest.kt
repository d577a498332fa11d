package yo.host.ui

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
    private val log = ArrayList<String>()

    private fun dialog(activity: android.app.Activity): PaidFeatureDialog {
        val dialog = PaidFeatureDialog(activity, "Radar", "See the rain coming", 3)
        dialog.setImageResId(R.drawable.paid_feature_placeholder)
        dialog.cancelAction = Runnable { log.add("cancel") }
        dialog.dismissEvent.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                log.add("dismiss")
            }
        })
        return dialog
    }

    private fun <T : View> view(id: Int): T = ShadowDialog.getLatestDialog().findViewById<T>(id)!!

    @Test
    fun lastTrialDayIsRedAndTryUnlocks() {
        val activity = AppTestKit.start()
        val d = dialog(activity)
        d.setTrialDaysLeft(1)
        d.show { log.add("unlock") }
        assertEquals("Radar", view<TextView>(R.id.title).text.toString())
        assertEquals(View.VISIBLE, view<View>(R.id.summary).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.image).visibility)
        assertEquals(View.GONE, view<View>(R.id.reward_box).visibility)
        assertEquals("Final day", view<TextView>(R.id.trial_days_left_notice).text.toString())
        assertEquals(Color.WHITE, view<TextView>(R.id.trial_days_left_notice).currentTextColor)
        view<Button>(R.id.try_button).performClick()
        AppTestKit.idle()
        assertEquals(listOf("unlock", "dismiss"), log)
    }

    @Test
    fun rewardedVideoPaysOnlyWhenGrantedAndNotNowCancelsFirst() {
        val activity = AppTestKit.start()
        val unpaid = dialog(activity)
        unpaid.initRewardedVideo(RewardedVideoOwner(), InterstitialOwner())
        unpaid.show { log.add("unlock") }
        assertEquals("Watch video", view<Button>(R.id.watch_reward_video).text.toString())
        view<Button>(R.id.watch_reward_video).performClick()
        AppTestKit.idle()
        assertEquals(listOf("dismiss"), log)

        log.clear()
        val owner = RewardedVideoOwner().also { it.setRewardGranted(true) }
        val paid = dialog(activity)
        paid.initRewardedVideo(owner, InterstitialOwner())
        paid.show { log.add("unlock") }
        view<Button>(R.id.watch_reward_video).performClick()
        AppTestKit.idle()
        assertEquals(listOf("unlock", "dismiss"), log)

        log.clear()
        dialog(activity).show { log.add("unlock") }
        // without a video the button is a plain Try
        assertEquals("Try", view<Button>(R.id.watch_reward_video).text.toString())
        view<TextView>(R.id.not_now).performClick()
        AppTestKit.idle()
        assertEquals(listOf("cancel", "dismiss"), log)
    }

    @Test
    fun addStartsTheStorePageOrTheSubscription() {
        val activity = AppTestKit.start()
        dialog(activity).show { }
        view<Button>(R.id.add_button).performClick()
        AppTestKit.idle()
        assertEquals("market://details?id=yo.app", shadowOf(activity).nextStartedActivity.dataString)
        AppTestKit.host.licenseManager.billing.setSubscriptionSupported(true)
        view<View>(R.id.image).performClick()
        val subscription = shadowOf(activity).nextStartedActivity
        assertEquals(SubscriptionIntents.ACTION_SUBSCRIBE, subscription.action)
        assertEquals(3, subscription.getIntExtra(SubscriptionIntents.EXTRA_OPEN_MODE, -1))
    }

    @Test
    @Config(qualifiers = "land")
    fun phonesInLandscapeHideImageAndSummary() {
        val activity = AppTestKit.start()
        val d = dialog(activity)
        d.showReward = false
        d.show { }
        assertEquals(View.GONE, view<View>(R.id.image).visibility)
        assertEquals(View.GONE, view<View>(R.id.summary).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.yowindow_box).visibility)
        assertFalse(view<View>(R.id.trial_box).visibility == View.VISIBLE)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
