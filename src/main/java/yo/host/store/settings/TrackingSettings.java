package yo.host.store.settings;

import org.json.JSONObject;

import yo.lib.model.repository.Options;

/**
 * The user's answer about usage tracking, in the options' "tracking" section: allowed, and
 * confirmed once the user has answered. Both are false until then.
 */
public final class TrackingSettings {
    private TrackingSettings() {
    }

    private static JSONObject section() {
        return Options.getRead().getSection("tracking");
    }

    public static boolean isAllowed() {
        // Defaults to false, so nothing is tracked before the user answers.
        return section().optBoolean("allowed", false);
    }

    public static boolean isConfirmed() {
        // False means the user has not answered yet, whatever allowed holds.
        return section().optBoolean("confirmed", false);
    }
}
