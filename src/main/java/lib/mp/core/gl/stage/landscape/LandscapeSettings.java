package lib.mp.core.gl.stage.landscape;

/**
 * The host's landscape options read by landscapes at init: when disabled, optional extras (such
 * as falling snow) are not added.
 */
public final class LandscapeSettings {
    /**
     * Enabled until the host turns it off.
     */
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }
}
