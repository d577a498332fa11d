/*
 * Builds and starts intents for the upgrade path, photo picking and opening links, and shows two
 * dialogs that end in leaving the activity. Upgrade calls check billing subscription support on
 * each call: with support they open the subscription screen, without it the store page from
 * StoreLinks. openUrl is the shared link opener: it tries the given URL, falls back to a fixed
 * Play listing link, then to a toast, and logs the same click analytics event whichever path ran.
 * openUri instead shows a translated error toast and logs no analytics.
 */
package yo.host.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.AndroidRuntimeException;
import android.widget.Toast;

import rs.lib.mp.locale.Localization;
import rs.lib.mp.Analytics;
import rs.lib.mp.Log;

import yo.activity.subscription.SubscriptionIntents;
import yo.host.store.StoreLinks;
import yo.host.store.edition.Editions;
import yo.host.HostApp;

public class IntentUtils {
    /**
     * Billing without subscription support falls back to the store listing. openMode is passed
     * through unchanged.
     */
    public static Intent createUpgradeIntent(Context context, int openMode) {
        if (!HostApp.getInstance().getLicenseManager().getBilling().isSubscriptionSupported()) {
            return createStoreIntent(context);
        }
        return createSubscriptionIntent(context, openMode);
    }

    public static Intent createPhotoPickerIntent() {
        // ACTION_PICK on the external images collection lets a gallery-type app return one image;
        // the chooser title is translated.
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(pickIntent, Localization.translate("Photo source"));
        // An empty initial-intents array adds no extra entries ahead of the apps that handle the
        // pick.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{});
        return chooser;
    }

    public static Intent createSubscriptionIntent(Context context, int openMode) {
        return SubscriptionIntents.create(context, openMode, false, false);
    }

    private static Intent createStoreIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a non-activity context such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(StoreLinks.getAppUrl()));
        return intent;
    }

    private static Intent createViewIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        return intent;
    }

    public static void startUpgrade(Context context, int openMode) {
        // Nothing is caught here, so an exception from a missing handler reaches the caller,
        // unlike openUrl.
        context.startActivity(createUpgradeIntent(context, openMode));
    }

    /**
     * option is passed to SubscriptionIntents unchanged. A failing start is logged and the call
     * returns, without falling back to the store.
     */
    public static void startUpgradeOrStore(Context context, boolean option) {
        if (HostApp.getInstance().getLicenseManager().getBilling().isSubscriptionSupported()) {
            // Open mode 0 and the true flag are fixed here, unlike createSubscriptionIntent, which
            // passes false for both booleans.
            Intent intent = SubscriptionIntents.create(context, 0, true, option);
            try {
                context.startActivity(intent);
            } catch (AndroidRuntimeException e) {
                Log.error(e);
                return;
            }
            return;
        }
        // Without subscription support this goes through openUrl, so its store fallback and
        // analytics event apply.
        openStore(context);
    }

    public static void showUninstallFreeDialog(final Activity activity) {
        // Runs only when the free edition is detected; otherwise no dialog appears.
        if (!Editions.isFreeInstalled()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String uninstall = Localization.translate("Uninstall \"YoWindow Free\"");
        String message = Localization.translate("You have both Full and Free editions of YoWindow installed.") + "\n" + Localization.translate("Please, uninstall YoWindow Free, to avoid the confusion.");
        // Not cancelable, so the dialog closes only through the uninstall button, which asks the
        // system to remove the free edition's package and finishes this activity.
        builder.setMessage(message).setCancelable(false).setTitle(uninstall).setPositiveButton(Localization.translate("Uninstall \"YoWindow Free\""), (dialog, i) -> {
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", "yo.app.free", null));
            activity.startActivity(intent);
            activity.finish();
        });
        builder.create().show();
    }

    public static void showIncompatibleDialog(final Activity activity, String reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The reason is shown as passed, after a sad-face prefix.
        String title = ":( " + reason;
        String message = Localization.translate("This version of the app is not compatible with your device.") + " " + Localization.translate("Please, install YoWindow from Google Play.");
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(Localization.translate("Open Google Play"), (dialog, i) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(StoreLinks.getGooglePlayUrl()));
            // A device with no handler for the link ignores the failure; the dialog still closes
            // and the dismiss listener below finishes the activity.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ignore) {
            }
        });
        final AlertDialog dialog = builder.create();
        // Every dismissal, by the button or by cancelling, finishes the activity, so the user
        // cannot continue past this dialog.
        dialog.setOnDismissListener(d -> activity.finish());
        dialog.show();
    }

    /**
     * Opens the Google Play listing of the full version by a plain link.
     */
    public static void openPlayStoreListing(Context context) {
        openUrl(context, "https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dyowindow_free");
    }

    public static void openStore(Context context) {
        openUrl(context, StoreLinks.getAppUrl());
    }

    public static void openUrl(Context context, String url) {
        Intent intent = createViewIntent(context, url);
        Intent browserIntent;
        try {
            // First tries whatever app handles the URL; only a missing handler leads to the
            // fallback.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The fallback opens the fixed Play listing link, whatever URL was asked for.
            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dyowindow_free"));
            try {
                context.startActivity(browserIntent);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, "No Activity found to open the store", Toast.LENGTH_SHORT).show();
            }
        }
        // Logged after every attempt, including failed ones and calls for URLs other than the
        // store.
        Analytics.logEvent("click_open_unlimited_in_store", null);
        HostApp.getInstance().eventTracker.logEvent("click_open_unlimited_in_store");
    }

    public static void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Unlike openUrl there is no second attempt.
            Toast.makeText(activity, Localization.translate("Error"), Toast.LENGTH_SHORT).show();
            Log.error(e);
        }
    }
}
