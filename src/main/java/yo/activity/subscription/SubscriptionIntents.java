package yo.activity.subscription;

import android.content.Context;
import android.content.Intent;

/**
 * Intents for the subscription screen, addressed to this app by its action.
 */
public final class SubscriptionIntents {
    public static final String ACTION_SUBSCRIBE = "yo.app.action.SUBSCRIBE";
    public static final String EXTRA_OPEN_MODE = "openMode";
    public static final String EXTRA_UPGRADE_OR_STORE = "upgradeOrStore";
    public static final String EXTRA_OPTION = "option";

    private SubscriptionIntents() {
    }

    /**
     * openMode says what the screen was opened for; upgradeOrStore marks the "upgrade, else store"
     * path; option is passed through for that path.
     */
    public static Intent create(Context context, int openMode, boolean upgradeOrStore, boolean option) {
        Intent intent = new Intent(ACTION_SUBSCRIBE);
        // Setting the package keeps delivery to this app's components, even if another app
        // declares the same action.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_OPEN_MODE, openMode);
        intent.putExtra(EXTRA_UPGRADE_OR_STORE, upgradeOrStore);
        intent.putExtra(EXTRA_OPTION, option);
        return intent;
    }
}
