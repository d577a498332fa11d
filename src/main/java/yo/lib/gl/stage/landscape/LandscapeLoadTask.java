/*
 * Base async task for loading a landscape. It holds the wind context and the id. Subclasses store
 * the built landscape in the public landscape field, which stays null until they do.
 */
package yo.lib.gl.stage.landscape;

import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.task.AsyncTask;

import lib.mp.core.gl.stage.landscape.WindContext;

public class LandscapeLoadTask extends AsyncTask {
    public Landscape landscape;
    protected WindContext context;
    public String landscapeId;

    public LandscapeLoadTask(WindContext context, String landscapeId) {
        // Both arguments must be non-null.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(landscapeId, "landscapeId");
        this.context = context;
        this.landscapeId = landscapeId;
    }
}
