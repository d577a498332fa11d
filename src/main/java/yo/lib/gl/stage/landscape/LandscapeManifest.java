package yo.lib.gl.stage.landscape;

import java.util.LinkedHashMap;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import rs.lib.mp.json.JsonUtils;

/**
 * A landscape's manifest (the file landscape.ywlj in its folder):
 * {"formatVersion": 2, "version": 3, "name": "...", "views": {"default": {...}, "night": {...}}}.
 * The default view is read first, so other views may share its water.
 */
public final class LandscapeManifest {
    public static final String FILE_NAME = "landscape.ywlj";
    /** The newest manifest format this app reads. */
    public static final int FORMAT_VERSION = 2;
    public static final String DEFAULT_VIEW_ID = "default";

    /**
     * These are the values of a manifest that was never read: the current format and version 1.
     */
    private int formatVersion = FORMAT_VERSION;
    private int version = 1;
    private String name;
    private final LandscapeViewManifest defaultView;
    private final LinkedHashMap<String, LandscapeViewManifest> views = new LinkedHashMap<>();

    public LandscapeManifest() {
        defaultView = new LandscapeViewManifest(this);
        defaultView.setId(DEFAULT_VIEW_ID);
    }

    /** Parses manifest text; malformed JSON or bad values throw IllegalArgumentException. */
    public static LandscapeManifest parse(String text) {
        JsonElement json;
        try {
            // Any RuntimeException from the parser is wrapped, so callers catch a single type.
            json = JsonUtils.INSTANCE.parseJson(text);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("manifest is not valid JSON: " + e.getMessage(), e);
        }
        if (!(json instanceof JsonObject)) {
            throw new IllegalArgumentException("manifest is not a JSON object");
        }
        LandscapeManifest manifest = new LandscapeManifest();
        manifest.readJson((JsonObject) json);
        return manifest;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    /** Version of the landscape's files on the server; a higher one there means redownload. */
    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LandscapeViewManifest getDefaultView() {
        return defaultView;
    }

    /** The view with this id, the default view for "default", null when there is none. */
    public LandscapeViewManifest getView(String id) {
        if (DEFAULT_VIEW_ID.equals(id)) {
            // "default" is never looked up in views; readJson never stores it there.
            return defaultView;
        }
        return views.get(id);
    }

    public void readJson(JsonObject json) {
        JsonUtils ju = JsonUtils.INSTANCE;
        // A missing formatVersion counts as 1. Only 1 to FORMAT_VERSION is accepted, so 3 is
        // rejected.
        int format = ju.getInt(json, "formatVersion", 1);
        if (format < 1 || format > FORMAT_VERSION) {
            throw new IllegalArgumentException("unsupported manifest formatVersion=" + format);
        }
        int v = ju.getInt(json, "version", 1);
        if (v < 1) {
            throw new IllegalArgumentException("invalid manifest version=" + v);
        }
        // Fields are assigned only after both checks pass, so a rejected version keeps the earlier
        // values.
        formatVersion = format;
        version = v;
        name = ju.getString(json, "name");
        // The default view is kept rather than cleared. Without a "default" entry, it keeps what
        // it held before.
        views.clear();
        JsonObject viewsJson = ju.getObject(json, "views");
        if (viewsJson == null) {
            return;
        }
        JsonObject defaultJson = ju.getObject(viewsJson, DEFAULT_VIEW_ID);
        if (defaultJson != null) {
            defaultView.readJson(defaultJson);
        }
        for (String id : viewsJson.keySet()) {
            if (DEFAULT_VIEW_ID.equals(id)) {
                continue;
            }
            JsonObject viewJson = ju.getObject(viewsJson, id);
            if (viewJson == null) {
                // A later view that throws here leaves views cleared and partly refilled.
                throw new IllegalArgumentException("view \"" + id + "\" is not an object");
            }
            LandscapeViewManifest view = new LandscapeViewManifest(this);
            view.setId(id);
            view.readJson(viewJson);
            views.put(id, view);
        }
    }

    @Override
    public String toString() {
        return "LandscapeManifest(name=" + name + ", version=" + version + ", formatVersion=" + formatVersion + ")";
    }
}
