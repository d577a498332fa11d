package yo.host.store;

/**
 * Facts fixed by the build.
 */
public final class BuildInfo {
    /** the store this build is published in */
    public static Licensing.Store store = Licensing.Store.GOOGLE;

    /**
     * No instances. The store is read on every StoreLinks call.
     */
    private BuildInfo() {
    }
}
