/*
 * Collects LandscapeInfoDelta entries grouped by landscape id, keeping each id's deltas in
 * insertion order.
 */
package yo.lib.gl.stage.landscape;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class LandscapeInfoCollectionDelta {
    /**
     * getMap returns this map itself, so callers see it live and can change it.
     */
    private final HashMap<String, ArrayList<LandscapeInfoDelta>> map = new HashMap<>();

    /**
     * Landscape id to its list of LandscapeInfoDelta.
     */
    public final HashMap<String, ArrayList<LandscapeInfoDelta>> getMap() {
        return this.map;
    }

    public final void put(String landscapeId, LandscapeInfoDelta delta) {
        Intrinsics.checkNotNullParameter(landscapeId, "landscapeId");
        Intrinsics.checkNotNullParameter(delta, "delta");
        ArrayList<LandscapeInfoDelta> list = this.map.get(landscapeId);
        // The first delta for an id creates its list, and later ones append. Duplicates are kept:
        // put("a", d1) twice gives a list of two.
        if (list == null) {
            list = new ArrayList<>();
            this.map.put(landscapeId, list);
        }
        list.add(delta);
    }
}
