/*
 * Checks that InAppReview, used through the AppReviewer interface, fails quietly when the store's
 * review service cannot be bound. The log reports an unsuccessful flow and no completed one, and
 * the activity stays open.
 */
package yo.host.review

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import shared.lib.AppReviewer
import yo.activity.AppTestKit

@RunWith(RobolectricTestRunner::class)
class InAppReviewTest {
    @Test
    fun withoutTheStoreTheRequestFailsQuietly() {
        val activity = AppTestKit.start()
        // no store app on this device: its review service can't be bound
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE")
        val reviewer: AppReviewer = InAppReview()
        reviewer.requestReview(activity)
        // The request completes asynchronously, so the test waits for the failure line to be
        // logged.
        AppTestKit.await { ShadowLog.getLogs().any { it.msg == "reviewFlow success=false" } }
        assertTrue(ShadowLog.getLogs().none { it.msg == "AppReview flow complete" })
        assertTrue(!activity.isFinishing)
    }
}
