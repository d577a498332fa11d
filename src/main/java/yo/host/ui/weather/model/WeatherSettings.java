package yo.host.ui.weather.model;

import java.util.HashMap;
import java.util.Map;

import app.weather.text.WeatherPreferences;

import yo.host.HostApp;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;

/**
 * The weather settings of the selected location: its info and the provider chosen for it per kind
 * ("current", "forecast"); null means the location follows the app-wide provider of that kind.
 */
public final class WeatherSettings {
    /**
     * Holds only the kinds read in reload. A kind that is absent or maps to null follows the
     * app-wide provider.
     */
    private final Map<String, String> providers = new HashMap<>();
    private LocationInfo locationInfo;

    /**
     * Reads the selected location's settings; the same reading as reload, named for the first one.
     */
    public void init() {
        reload();
    }

    /**
     * Reads the selected location ("#home" resolved) and its providers again, e.g. after a provider
     * screen changed them. No known location leaves the info null and no providers chosen.
     */
    public void reload() {
        Location location = HostApp.getInstance().getModel().getLocation();
        // An unknown location leaves locationInfo null, and the providers empty after the clear
        // below.
        this.locationInfo = LocationInfoCollection.get(location.resolveId(location.getId()));
        // Cleared first, so nothing from a previously selected location remains.
        this.providers.clear();
        if (this.locationInfo != null) {
            this.providers.put(WeatherPreferences.KIND_CURRENT, this.locationInfo.getProviderId(WeatherPreferences.KIND_CURRENT));
            this.providers.put(WeatherPreferences.KIND_FORECAST, this.locationInfo.getProviderId(WeatherPreferences.KIND_FORECAST));
        }
    }

    public String getProvider(String kind) {
        // Null for a kind that follows the app-wide provider or was never read.
        return this.providers.get(kind);
    }

    /**
     * The location gives up its own provider of the kind and follows the app-wide one.
     */
    public void resetProvider(String kind) {
        this.providers.remove(kind);
        // Without a location, only the map changes.
        if (this.locationInfo != null) {
            this.locationInfo.setProviderId(kind, null);
        }
    }

    public LocationInfo getLocationInfo() {
        return this.locationInfo;
    }
}
