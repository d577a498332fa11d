package yo.host.store;

import yo.host.HostApp;

/**
 * Licence questions of the app as a whole.
 */
public final class Licensing {
    /** The store the build is made for. */
    public enum Store {
        GOOGLE,
        HUAWEI
    }

    private Licensing() {
    }

    /** Free unless the user's licence is active. */
    public static boolean isFree() {
        // Needs HostApp's model. A licence that was never set counts as free.
        return !HostApp.getInstance().getModel().getLicense().isActive();
    }
}
