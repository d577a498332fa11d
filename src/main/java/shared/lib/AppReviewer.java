package shared.lib;

import android.app.Activity;

/**
 * Asks the user for a review of the app from within an activity.
 */
public interface AppReviewer {
    /**
     * Called with the activity the request is made from.
     */
    void requestReview(Activity activity);
}
