/*
 * Keeps one shared LandscapeInfo per id and builds the infos of built-in landscapes on demand from
 * a registry text read from the app's assets. get() looks in the cache first, then in the parsed
 * registry, which is read once and kept; a registry hit creates an info with its class loaded by
 * name and its manifest read from assets, then caches it. The cache and the registry are guarded
 * by the class's synchronized methods; onInfoApplied is not synchronized and sends a one-entry
 * collection delta for each apply(). Asset reads turn IOException into null, while a missing
 * registry or an unknown class throws IllegalStateException.
 */
package yo.lib.gl.stage.landscape;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import rs.lib.mp.ApplicationContextAccess;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.ValueEvent;

/**
 * All known landscape infos by id. Built-in landscapes come from the registry file
 * assets/landscape/builtin.txt (id, class, asset folder); their info is made on first get(), with
 * the manifest of the asset folder when it has one. apply() of an info is announced through
 * onChange with a {@link LandscapeInfoCollectionDelta}.
 */
public final class LandscapeInfoCollection {
    public static final LandscapeInfoCollection INSTANCE = new LandscapeInfoCollection();
    public static final String REGISTRY_PATH = "landscape/builtin.txt";
    public static final String NO_FOLDER = "-";

    /** Value of the events: a LandscapeInfoCollectionDelta. */
    public static final EventDispatcher<ValueEvent> onChange = new EventDispatcher<>();

    /**
     * Holds both the built-ins that get() created and the infos given to put(); put replaces any
     * entry with the same id, so later get() calls return the new one.
     */
    private static final HashMap<String, LandscapeInfo> infos = new HashMap<>();
    /**
     * Null until the first getBuiltins(); after that, the parsed registry in file order.
     */
    private static Map<String, BuiltinEntry> builtins;

    private LandscapeInfoCollection() {
    }

    /** One line of the registry. */
    public static final class BuiltinEntry {
        public final String id;
        public final String className;
        /** Asset folder, null when the landscape has none. */
        public final String assetFolder;

        BuiltinEntry(String id, String className, String assetFolder) {
            this.id = id;
            this.className = className;
            this.assetFolder = assetFolder;
        }
    }

    public static synchronized LandscapeInfo get(String id) {
        LandscapeInfo info = infos.get(id);
        if (info != null) {
            return info;
        }
        // Only ids missing from the cache reach this point; an id that was neither put nor listed
        // returns null and is not cached, so every such lookup checks the registry again.
        BuiltinEntry entry = getBuiltins().get(id);
        if (entry == null) {
            return null;
        }
        // If createBuiltinInfo throws, nothing is cached and the next get() tries again.
        info = createBuiltinInfo(entry);
        infos.put(id, info);
        return info;
    }

    public static synchronized void put(LandscapeInfo info) {
        infos.put(info.getId(), info);
    }

    public static synchronized boolean isBuiltin(String id) {
        return getBuiltins().containsKey(id);
    }

    public static synchronized Map<String, BuiltinEntry> getBuiltins() {
        if (builtins == null) {
            // When readRegistry throws, builtins stays null, so the next call reads the registry
            // again.
            builtins = readRegistry();
        }
        return builtins;
    }

    static void onInfoApplied(LandscapeInfo info, LandscapeInfoDelta delta) {
        LandscapeInfoCollectionDelta collectionDelta = new LandscapeInfoCollectionDelta();
        collectionDelta.put(info.getId(), delta);
        onChange.dispatch(new ValueEvent("change", collectionDelta));
    }

    private static LandscapeInfo createBuiltinInfo(BuiltinEntry entry) {
        LandscapeInfo info = new LandscapeInfo(entry.id);
        try {
            // The registry's class column must be a fully qualified class name.
            info.setLandscapeClass(Class.forName(entry.className));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("landscape class not found, id=" + entry.id + ", class=" + entry.className, e);
        }
        // setLocalPath and setManifest only record changes in the info's delta; nothing is
        // announced until someone calls apply() on the info. A manifest that fails to parse throws
        // IllegalArgumentException out of get().
        if (entry.assetFolder != null) {
            info.setLocalPath(entry.assetFolder);
            String text = readAssetOrNull(entry.assetFolder + "/" + LandscapeManifest.FILE_NAME);
            if (text != null) {
                info.setManifest(LandscapeManifest.parse(text));
            }
        }
        return info;
    }

    private static Map<String, BuiltinEntry> readRegistry() {
        String text = readAssetOrNull(REGISTRY_PATH);
        if (text == null) {
            throw new IllegalStateException("landscape registry missing, assets/" + REGISTRY_PATH);
        }
        return parseRegistry(text);
    }

    /** Lines "id class folder"; blank lines and lines starting with # are skipped. */
    static Map<String, BuiltinEntry> parseRegistry(String text) {
        LinkedHashMap<String, BuiltinEntry> map = new LinkedHashMap<>();
        // Lines are split on "\n" only; a trailing "\r" is removed by trim().
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splits on runs of whitespace, so "rain  com.x.Rain   landscape/rain" gives 3
            // columns; the line number in the error counts blank and comment lines too.
            String[] cols = line.split("\\s+");
            if (cols.length != 3) {
                throw new IllegalStateException("landscape registry, line " + (i + 1) + ": 3 columns expected, \"" + line + "\"");
            }
            String folder = NO_FOLDER.equals(cols[2]) ? null : cols[2];
            // For a duplicate id the later line's entry wins, but it keeps the position of the
            // first one in the iteration order.
            map.put(cols[0], new BuiltinEntry(cols[0], cols[1], folder));
        }
        return map;
    }

    static String readAssetOrNull(String path) {
        // The stream is closed by try-with-resources; a missing file and a read error both give
        // null, so callers cannot tell them apart.
        try (InputStream in = ApplicationContextAccess.getContext().getAssets().open(path)) {
            return readText(in);
        } catch (IOException e) {
            return null;
        }
    }

    static String readText(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        // Reads 4096-char chunks until read() returns -1; the reader is not closed here, the
        // caller closes the stream.
        char[] buf = new char[4096];
        int n;
        while ((n = reader.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }
}
