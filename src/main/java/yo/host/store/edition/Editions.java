/*
 * Tells whether the free edition is installed by asking the package manager for that package's
 * info; the not-found exception it throws for an absent package means false.
 */
package yo.host.store.edition;

import android.content.pm.PackageManager;

import core.lib.Env;

/**
 * The app's editions on the device.
 */
public final class Editions {
    /** the free edition's package */
    public static final String FREE_PACKAGE = "yo.app.free";

    private Editions() {
    }

    public static boolean isFreeInstalled() {
        try {
            Env.get().getContext().getPackageManager().getPackageInfo(FREE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
