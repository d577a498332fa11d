// Plain stand-in for the guide (the app's walk-through of its screens, which would outgrow its
// callers): start() keeps the request and shows a plain placeholder dialog naming it.
package yo.activity.guide;

import android.app.Activity;
import android.app.AlertDialog;

public final class GuideController {
    private final Activity activity;
    private GuideRequest request;
    private AlertDialog dialog;

    public GuideController(Activity activity) {
        this.activity = activity;
    }

    public void start(GuideRequest request) {
        this.request = request;
        this.dialog = new AlertDialog.Builder(this.activity)
                .setTitle("Guide")
                .setMessage(request.toString())
                .setPositiveButton(android.R.string.ok, null)
                .create();
        this.dialog.show();
    }

    /** the request of the last start, or null */
    public GuideRequest getRequest() {
        return this.request;
    }

    public boolean isRunning() {
        return this.dialog != null && this.dialog.isShowing();
    }
}
