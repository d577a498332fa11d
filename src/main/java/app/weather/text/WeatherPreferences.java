package app.weather.text;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yo.lib.model.repository.Options;

/**
 * The weather providers the app offers per kind of weather ("current", "forecast") and the one
 * stored for each kind, kept in the options' "weatherProviders" section. No stored id means the
 * kind's default, the first provider offered for it.
 */
public final class WeatherPreferences {
    public static final String KIND_CURRENT = "current";
    public static final String KIND_FORECAST = "forecast";

    /**
     * Insertion order is kept for both maps.
     */
    private static final Map<String, String> NAMES = new LinkedHashMap<>();
    private static final Map<String, List<String>> PROVIDERS = new LinkedHashMap<>();

    static {
        NAMES.put("foreca", "Foreca");
        NAMES.put("foreca-nowcasting", "Foreca Nowcasting");
        NAMES.put("yrno", "MET Norway");
        NAMES.put("nws", "NWS");
        NAMES.put("owm", "OWM");
        // Nowcasting is a current-weather service only.
        PROVIDERS.put(KIND_CURRENT, Collections.unmodifiableList(Arrays.asList("foreca-nowcasting", "foreca", "yrno", "nws", "owm")));
        PROVIDERS.put(KIND_FORECAST, Collections.unmodifiableList(Arrays.asList("foreca", "yrno", "nws", "owm")));
    }

    private WeatherPreferences() {
    }

    private static JSONObject section() {
        return Options.getRead().getSection("weatherProviders");
    }

    /**
     * The providers offered for the kind, the default first; an unknown kind throws.
     */
    public static List<String> getProviderIds(String kind) {
        List<String> ids = PROVIDERS.get(kind);
        if (ids == null) {
            throw new IllegalArgumentException("Unknown weather kind: " + kind);
        }
        return ids;
    }

    /**
     * The stored provider id of the kind, null when the kind follows its default.
     */
    public static String getProviderId(String kind) {
        // Called only for its check: an unknown kind throws before the options are read.
        getProviderIds(kind);
        JSONObject section = section();
        // isNull is true for a missing key as well as for JSON null, so both give null. The stored
        // id is returned without checking it against the offered list.
        return section.isNull(kind) ? null : section.optString(kind, null);
    }

    /**
     * Stores the provider for the kind; null returns the kind to its default. A provider that is not
     * offered for the kind throws.
     */
    public static void setProviderId(String kind, String providerId) {
        // With a null provider the kind is not checked, so removing an unknown kind only removes
        // nothing.
        if (providerId != null && !getProviderIds(kind).contains(providerId)) {
            throw new IllegalArgumentException("Provider " + providerId + " is not offered for " + kind);
        }
        if (providerId == null) {
            section().remove(kind);
        } else {
            try {
                section().put(kind, providerId);
            } catch (JSONException e) {
                // Rethrown unchecked so callers need no JSONException handling.
                throw new IllegalArgumentException(e);
            }
        }
        // Every call writes the options, even when the stored value did not change.
        Options.getRead().write();
    }

    /**
     * The provider in effect for the kind: the stored one, else the default.
     */
    public static String getEffectiveProviderId(String kind) {
        String id = getProviderId(kind);
        // Index 0 is the kind's default.
        return id != null ? id : getProviderIds(kind).get(0);
    }

    /**
     * The provider's name as shown to the user; null for an unknown id.
     */
    public static String getProviderName(String providerId) {
        return NAMES.get(providerId);
    }
}
