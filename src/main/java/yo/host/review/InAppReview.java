/*
 * Requests a Google Play in-app review: requestReview builds a ReviewManager from the application
 * context and asks for a ReviewInfo asynchronously, and the completion listener hands that task to
 * launchReviewFlow, which launches the review flow on the given activity only if the request
 * succeeded. Each stage just logs its outcome; nothing is returned to the caller.
 */
package yo.host.review;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import shared.lib.AppReviewer;

import rs.lib.mp.ApplicationContextAccess;
import rs.lib.mp.Console;

public final class InAppReview implements AppReviewer {
    private static final void launchReviewFlow(Task<ReviewInfo> request, ReviewManager manager, Activity activity, Task<ReviewInfo> completedTask) {
        Console.info("reviewFlow success=" + request.isSuccessful());
        // A failed request stops here with only the log line.
        if (!request.isSuccessful()) {
            return;
        }
        ReviewInfo reviewInfo = request.getResult();
        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
        flow.addOnCompleteListener(InAppReview::onReviewFlowComplete);
    }

    private static final void onReviewFlowComplete(Task<Void> task) {
        Console.info("AppReview flow complete");
    }

    @Override
    public void requestReview(final Activity activity) {
        ReviewManager reviewManager = ReviewManagerFactory.create(ApplicationContextAccess.INSTANCE.getContext());
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> launchReviewFlow(request, reviewManager, activity, task));
    }
}
