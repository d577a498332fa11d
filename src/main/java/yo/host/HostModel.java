package yo.host;

import yo.host.store.License;
import yo.lib.mp.model.location.Location;

/**
 * The app's model as the host keeps it: the location state and the user's licence.
 */
public final class HostModel {
    private final Location location;
    private final License license;

    /**
     * The objects are kept by reference, so later changes to them show through this model.
     */
    public HostModel(Location location, License license) {
        this.location = location;
        this.license = license;
    }

    public Location getLocation() {
        return this.location;
    }

    public License getLicense() {
        return this.license;
    }
}
