package yo.app;

import android.app.Activity;
import android.net.Uri;

import yo.host.ui.IntentUtils;

/**
 * Opens web links from a screen in the app that handles them (a browser), or shows the error
 * toast when there is none.
 */
public final class UrlOpener {
    private final Activity activity;

    public UrlOpener(Activity activity) {
        this.activity = activity;
    }

    public void open(String url) {
        // Uri.parse does no checking; a malformed url is passed on as it is.
        IntentUtils.openUri(this.activity, Uri.parse(url));
    }
}
