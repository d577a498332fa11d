package yo.host.store.settings;

import org.json.JSONException;
import org.json.JSONObject;

import yo.lib.model.repository.Options;

/**
 * General values of the app in the options' "general" section: the launch count and plain
 * strings such as the client id.
 */
public final class GeneralSettings {
    private GeneralSettings() {
    }

    private static JSONObject section() {
        return Options.getRead().getSection("general");
    }

    /** How many times the main screen was started. */
    public static int getCount() {
        // A missing count reads as 0, so the first increment stores 1.
        return section().optInt("count", 0);
    }

    public static void incrementCount() {
        put("count", getCount() + 1);
    }

    public static String getString(String key) {
        JSONObject section = section();
        // A JSON null or a missing key returns null rather than text.
        return section.isNull(key) ? null : section.optString(key, null);
    }

    public static void setString(String key, String value) {
        put(key, value);
    }

    /**
     * Every change writes all the options at once. With org.json, a null value removes the key.
     */
    private static void put(String key, Object value) {
        try {
            section().put(key, value);
        } catch (JSONException e) {
            // For example, a NaN number is refused by JSONObject and surfaces as an unchecked
            // error.
            throw new IllegalArgumentException(e);
        }
        Options.getRead().write();
    }
}
