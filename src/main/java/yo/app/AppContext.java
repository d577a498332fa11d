package yo.app;

import yo.host.HostApp;
import yo.lib.mp.model.location.LocationModel;

/**
 * What a screen of the app works with: the host and the location it shows.
 */
public final class AppContext {
    private final LocationModel locationModel;

    public AppContext(HostApp host) {
        // Each AppContext gets a new LocationModel over the host's single Location, so the state
        // is shared.
        this.locationModel = new LocationModel(host.getModel().getLocation());
    }

    public LocationModel getLocationModel() {
        return this.locationModel;
    }
}
