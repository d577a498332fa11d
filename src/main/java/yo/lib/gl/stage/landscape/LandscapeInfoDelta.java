package yo.lib.gl.stage.landscape;

/**
 * What changed in a {@link LandscapeInfo} since its last apply().
 */
public final class LandscapeInfoDelta {
    /** Everything may have changed (e.g. a view or its water was edited). */
    public boolean all;
    public boolean manifest;
    public boolean localPath;
    public boolean redownloadPending;

    public boolean isEmpty() {
        // A delta with only all set is not empty, so apply() still announces it.
        return !all && !manifest && !localPath && !redownloadPending;
    }
}
