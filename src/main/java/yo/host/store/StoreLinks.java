package yo.host.store;

import core.lib.Env;

/**
 * Links to the app in the stores.
 */
public final class StoreLinks {
    private StoreLinks() {
    }

    private static String packageName() {
        return Env.get().getContext().getPackageName();
    }

    /** The app's page in the store app of the build's store. */
    public static String getAppUrl() {
        // Only HUAWEI uses the appmarket scheme. Every other store, GOOGLE included, gets the
        // market scheme.
        if (BuildInfo.store == Licensing.Store.HUAWEI) {
            return "appmarket://details?id=" + packageName();
        }
        return "market://details?id=" + packageName();
    }

    /** The app's Google Play page on the web. */
    public static String getGooglePlayUrl() {
        // Always points to Google Play, whatever store the build is for.
        return "https://play.google.com/store/apps/details?id=" + packageName();
    }
}
