package yo.lib.gl.stage.landscape;

import android.net.Uri;

import kotlin.c0.d.q;
import kotlin.i0.n;

import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.mp.Log;
import rs.lib.mp.net.UrlUtil;

import yo.lib.gl.stage.landscape.photo.PhotoLandscapeLoadTask;

public final class LandscapeLoadTaskFactory {
    public static final LandscapeLoadTaskFactory INSTANCE = new LandscapeLoadTaskFactory();

    private LandscapeLoadTaskFactory() {
    }

    public static final LandscapeLoadTask build(WindContext context, String landscapeId) {
        q.g(context, "context");
        q.g(landscapeId, "landscapeId");
        // Ids containing "#" are rejected and the id is attached to the report.
        if (n.C(landscapeId, "#", false, 2, null)) {
            Log.INSTANCE.putReportParam("landscapeId", landscapeId);
            throw new IllegalArgumentException("unexpected landscape id");
        } else if (n.C(landscapeId, "/", false, 2, null)) {
            return new PhotoLandscapeLoadTask(context, Uri.parse(q.m("file://", landscapeId)));
        } else {
            UrlUtil pathHelper = UrlUtil.INSTANCE;
            // Ids that are neither paths nor URLs name landscape classes; URLs load as photo
            // landscapes.
            if (!UrlUtil.isUrl(landscapeId)) {
                return new LandscapeClassLoadTask(context, landscapeId);
            }
            Uri uri = Uri.parse(landscapeId);
            q.f(uri, "parse(landscapeId)");
            return new PhotoLandscapeLoadTask(context, uri);
        }
    }
}
