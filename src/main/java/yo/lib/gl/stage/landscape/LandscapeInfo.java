package yo.lib.gl.stage.landscape;

/**
 * What the app knows about one landscape: its id, manifest, local folder, class (built-in
 * landscapes) and its default view. Changes are collected and announced by apply() through
 * {@link LandscapeInfoCollection#onChange}.
 */
public final class LandscapeInfo {
    /**
     * Holds the id scheme tests; the static isRemote below forwards to it.
     */
    public static final Companion Companion = new Companion();
    public static final String SCHEME_FILE = "file://";
    public static final String SCHEME_ASSETS = "assets://";
    public static final String SCHEME_CONTENT = "content://";

    private final String id;
    private LandscapeManifest manifest;
    private String localPath;
    private Class<?> landscapeClass;
    private boolean redownloadPending;
    private LandscapeViewInfo defaultView;
    private LandscapeInfoDelta delta;

    public LandscapeInfo(String id) {
        if (id == null) {
            throw new IllegalArgumentException("id is null");
        }
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public LandscapeManifest getManifest() {
        return manifest;
    }

    /** The default view takes the manifest's default view. */
    public void setManifest(LandscapeManifest manifest) {
        this.manifest = manifest;
        if (manifest != null) {
            // getDefaultView creates the view on first use, so a manifest set before any view was
            // asked for still reaches it. A null manifest leaves the default view's manifest as it
            // was.
            getDefaultView().setManifest(manifest.getDefaultView());
        }
        // This is marked even when the same manifest is set again, unlike the setters below, which
        // return early when nothing changes.
        requestDelta().manifest = true;
    }

    public LandscapeViewInfo getDefaultView() {
        if (defaultView == null) {
            defaultView = new LandscapeViewInfo(this);
        }
        return defaultView;
    }

    /** Folder of the landscape's files: a file path, or an asset path for built-in ones. */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        // This is a null-safe comparison: setting the same path, or null twice, records no change.
        if (localPath == null ? this.localPath == null : localPath.equals(this.localPath)) {
            return;
        }
        this.localPath = localPath;
        requestDelta().localPath = true;
    }

    public Class<?> getLandscapeClass() {
        return landscapeClass;
    }

    public void setLandscapeClass(Class<?> landscapeClass) {
        // No delta flag is set here, so a class change is never announced by apply().
        this.landscapeClass = landscapeClass;
    }

    /** A newer version is on the server; the landscape's files are loaded again before use. */
    public boolean isRedownloadPending() {
        return redownloadPending;
    }

    public void setRedownloadPending(boolean value) {
        if (redownloadPending == value) {
            return;
        }
        redownloadPending = value;
        requestDelta().redownloadPending = true;
    }

    public void invalidateAll() {
        requestDelta().all = true;
    }

    /** Announces the changes made since the last apply(); nothing when there are none. */
    public void apply() {
        LandscapeInfoDelta d = delta;
        // The delta is cleared before dispatch. A listener that changes this info therefore starts
        // a new delta, announced on the next apply().
        delta = null;
        if (d == null || d.isEmpty()) {
            return;
        }
        LandscapeInfoCollection.onInfoApplied(this, d);
    }

    /**
     * A null delta means nothing has been recorded since the last apply().
     */
    private LandscapeInfoDelta requestDelta() {
        if (delta == null) {
            delta = new LandscapeInfoDelta();
        }
        return delta;
    }

    public static boolean isRemote(String id) {
        return Companion.isRemote(id);
    }

    @Override
    public String toString() {
        return "LandscapeInfo(" + id + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        /** Landscapes in a local folder (file) or shipped with the app (assets). */
        public boolean isLocal(String id) {
            // The prefixes are matched case-sensitively. A null id throws NullPointerException.
            return id.startsWith(SCHEME_FILE) || id.startsWith(SCHEME_ASSETS);
        }

        public boolean isContentUrl(String id) {
            return id.startsWith(SCHEME_CONTENT);
        }

        /** Landscapes of the landscape server, named by their web address. */
        public boolean isRemote(String id) {
            return id.startsWith("http://") || id.startsWith("https://");
        }
    }
}
