package lib.mp.core.gl.stage.landscape;

/**
 * What changed in a {@link WindContext}; sent as the delta of its onChange events.
 */
public final class WindState {
    /** Everything changed (a new landscape, location or full refresh). */
    public boolean all;
    /** The light (sun elevation, night, lamps) changed. */
    public boolean light;
    /** The weather (wind, temperature, precipitation) changed. */
    public boolean weather;
    /** The new local time in ms when the time moved, else null. */
    public Long time;

    public WindState() {
    }

    /**
     * Sets only the all flag; light, weather and time stay at their defaults.
     */
    public WindState(boolean all) {
        this.all = all;
    }

    /**
     * Empty means no flag is set and no new time, so the delta carries no change.
     */
    public boolean isEmpty() {
        return !all && !light && !weather && time == null;
    }
}
