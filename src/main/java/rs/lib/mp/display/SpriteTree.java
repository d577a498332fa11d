/*
 * Parses a JSON sprite collection once and then builds fresh display trees from it on request. The
 * constructor reads the scale and the symbol map, then runs checkNode over every symbol so that
 * unknown references, reference cycles, non-object children and bad colours fail at load time.
 * createDisplayObject then recurses through buildNode, buildContainer and buildShape, which rely
 * on that check having passed. After dispose the map is empty and building throws.
 */
package rs.lib.mp.display;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A loaded sprite collection: named symbols that build display trees with named children.
 * The data format is described in SpriteTreeLoadTask.
 */
public class SpriteTree {
    private final String path;
    private final float scale;
    private final Map<String, JSONObject> symbols = new LinkedHashMap<>();
    private boolean disposed;

    /**
     * Parses the collection's data file text; throws IllegalArgumentException when it is
     * malformed.
     */
    public SpriteTree(String path, String json) {
        this.path = path;
        try {
            JSONObject root = new JSONObject(json);
            scale = (float) root.optDouble("scale", 1.0);
            // Written as !(scale > 0) so that NaN is rejected along with zero and negative values.
            if (!(scale > 0)) throw new IllegalArgumentException("scale must be > 0, path=" + path);
            JSONObject list = root.getJSONObject("symbols");
            Iterator<String> keys = list.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                symbols.put(key, list.getJSONObject(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad sprite tree data, path=" + path + ": " + e.getMessage(), e);
        }
        for (String symbol : symbols.keySet()) {
            // The chain is seeded with the symbol's own name, so a symbol that references itself
            // directly is caught at once.
            checkNode(symbols.get(symbol), new HashSet<>(java.util.Collections.singleton(symbol)));
        }
    }

    /**
     * Factor from the collection's units to display pixels; every built tree is already scaled by
     * it.
     */
    public float getScale() {
        return scale;
    }

    public boolean hasSymbol(String symbol) {
        return symbols.containsKey(symbol);
    }

    /**
     * A new display tree for the symbol (always a container named after the symbol), or null when
     * the collection has no such symbol.
     */
    public DisplayObject createDisplayObject(String symbol) {
        if (disposed) throw new IllegalStateException("sprite tree is disposed, path=" + path);
        JSONObject node = symbols.get(symbol);
        if (node == null) return null;
        DisplayObjectContainer root = buildContainer(node);
        root.name = symbol;
        return root;
    }

    /**
     * Frees the collection; trees built before stay usable.
     */
    public void dispose() {
        disposed = true;
        // Trees built earlier hold no reference to this map, so clearing it leaves them intact.
        symbols.clear();
    }

    private DisplayObject buildNode(JSONObject node) {
        DisplayObject dob;
        // A reference takes priority: a node that has both a symbol and children builds only the
        // referenced symbol, and its own children and size are ignored.
        String ref = node.optString("symbol", null);
        if (ref != null) {
            // The constructor's checkNode has already confirmed that ref names a known symbol, so
            // this lookup finds a node.
            dob = buildContainer(symbols.get(ref));
        } else if (node.has("children")) {
            dob = buildContainer(node);
        } else {
            dob = buildShape(node);
        }
        dob.name = node.optString("name", null);
        // Positions and pivots are in collection units and are multiplied by scale; with scale 2,
        // x 10 becomes 20 px.
        dob.setX(scale * (float) node.optDouble("x", 0));
        dob.setY(scale * (float) node.optDouble("y", 0));
        dob.setPivotX(scale * (float) node.optDouble("pivotX", 0));
        dob.setPivotY(scale * (float) node.optDouble("pivotY", 0));
        // The node's own scale is a relative factor and is not multiplied by the collection scale.
        dob.setScale((float) node.optDouble("scale", 1));
        // The data gives degrees; DisplayObject expects radians.
        dob.setRotation((float) Math.toRadians(node.optDouble("rotation", 0)));
        dob.setAlpha((float) node.optDouble("alpha", 1));
        dob.setVisible(node.optBoolean("visible", true));
        // Set only when present, so nodes without z keep NaN and z-ordering skips them.
        if (node.has("z")) dob.setPseudoZ((float) node.optDouble("z"));
        return dob;
    }

    private DisplayObjectContainer buildContainer(JSONObject node) {
        DisplayObjectContainer c = new DisplayObjectContainer();
        if (node.has("width") || node.has("height")) {
            // The backing shape is added first, so it sits at index 0 and is drawn behind the
            // node's children.
            c.addChild(buildShape(node));
        }
        JSONArray children = node.optJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                // addChild appends, so the order in the JSON array is the back-to-front drawing
                // order.
                c.addChild(buildNode(children.optJSONObject(i)));
            }
        }
        return c;
    }

    private Sprite buildShape(JSONObject node) {
        // A missing width or height gives a zero-size shape, which measures as a point.
        return new Sprite(scale * (float) node.optDouble("width", 0), scale * (float) node.optDouble("height", 0),
                parseColor(node.opt("color")));
    }

    /**
     * chain holds the symbols on the current reference path. Removing ref after the recursion lets
     * siblings reference the same symbol: A using B twice passes, while A to B to A throws.
     */
    private void checkNode(JSONObject node, Set<String> chain) {
        Object color = node.opt("color");
        // The colour is parsed here only to validate it, so the error surfaces when the collection
        // is loaded.
        if (color != null) parseColor(color);
        String ref = node.optString("symbol", null);
        if (ref != null) {
            if (!symbols.containsKey(ref)) throw new IllegalArgumentException("unknown symbol " + ref + ", path=" + path);
            if (!chain.add(ref)) throw new IllegalArgumentException("symbol " + ref + " contains itself, path=" + path);
            checkNode(symbols.get(ref), chain);
            chain.remove(ref);
        }
        JSONArray children = node.optJSONArray("children");
        if (children == null) return;
        for (int i = 0; i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            if (child == null) throw new IllegalArgumentException("child " + i + " is not an object, path=" + path);
            checkNode(child, chain);
        }
    }

    /**
     * "#RRGGBB" or a number; no colour means white.
     */
    private int parseColor(Object value) {
        if (value == null) return 0xFFFFFF;
        // Only the low 24 bits are kept, so any alpha bits in a numeric colour are dropped.
        if (value instanceof Number) return ((Number) value).intValue() & 0xFFFFFF;
        String s = value.toString();
        // Only "#" followed by exactly six characters is accepted; a string like "#FFF" goes
        // straight to the error below.
        if (s.startsWith("#") && s.length() == 7) {
            try {
                // Characters that are not hex digits make parseInt throw, and the method falls
                // through to the error below.
                return Integer.parseInt(s.substring(1), 16);
            } catch (NumberFormatException ignored) {
            }
        }
        throw new IllegalArgumentException("bad color " + s + ", path=" + path);
    }
}
