package yo.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.SkyLandscape;
import yo.lib.model.repository.Options;

/**
 * The landscape chosen for each location, kept in the options' "landscape" section
 * ({"byLocation": {locationId: landscapeId}}). A location without a choice gets the default: the
 * first built-in landscape of the registry other than the plain sky. "#random" is resolved to a
 * random built-in landscape once per location, kept until the location's landscape is chosen again.
 */
public final class LandscapeManager {
    public static final String ID_RANDOM = "#random";

    private final Random random = new Random();
    /**
     * Random picks live only in memory: after a restart "#random" draws again.
     */
    private final Map<String, String> randomByLocation = new HashMap<>();

    private JSONObject byLocation() {
        // A new "byLocation" map goes into the options only in memory; it is written when a
        // landscape is selected.
        JSONObject section = Options.getRead().getSection("landscape");
        JSONObject map = section.optJSONObject("byLocation");
        if (map == null) {
            map = new JSONObject();
            try {
                section.put("byLocation", map);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    /** The landscape id chosen for the location ("#random" included), or the default. */
    public String getLandscapeId(String locationId) {
        // A null location id, or a location with no choice, gets the default.
        String id = locationId == null ? null : byLocation().optString(locationId, null);
        return id != null ? id : getDefaultLandscapeId();
    }

    public void selectLandscape(String locationId, String landscapeId) {
        // The cached random pick is dropped, so choosing "#random" again draws anew.
        this.randomByLocation.remove(locationId);
        try {
            byLocation().put(locationId, landscapeId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Options.getRead().write();
    }

    /** "#random" gives the location's random built-in landscape; other ids stay as they are. */
    public String resolveLandscapeId(String locationId, String id) {
        if (!ID_RANDOM.equals(id)) {
            return id;
        }
        String resolved = this.randomByLocation.get(locationId);
        if (resolved == null) {
            List<String> ids = getBuiltinLandscapeIds();
            // With no built-in landscape but the sky, the sky is used.
            resolved = ids.isEmpty() ? SkyLandscape.ID : ids.get(this.random.nextInt(ids.size()));
            this.randomByLocation.put(locationId, resolved);
        }
        return resolved;
    }

    public String getDefaultLandscapeId() {
        List<String> ids = getBuiltinLandscapeIds();
        // With builtins [sky, a, b], the default is a.
        return ids.isEmpty() ? SkyLandscape.ID : ids.get(0);
    }

    /** Built-in landscapes in registry order, without the plain sky. */
    private static List<String> getBuiltinLandscapeIds() {
        List<String> ids = new ArrayList<>();
        for (String id : LandscapeInfoCollection.getBuiltins().keySet()) {
            if (!SkyLandscape.ID.equals(id)) {
                ids.add(id);
            }
        }
        return ids;
    }
}
