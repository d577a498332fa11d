/*
 * Chooses a load task from the form of the landscape id. Ids starting with "/" are local paths and
 * become file URIs for a photo load task. Other URLs are parsed and loaded as photo landscapes.
 * Anything else is treated as the id of a landscape class. Ids starting with "#" are rejected.
 * INSTANCE exists, but build is static.
 */
package yo.lib.gl.stage.landscape;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.mp.Log;
import rs.lib.mp.url.UrlUtil;

import yo.lib.gl.stage.landscape.photo.PhotoLandscapeLoadTask;

public final class LandscapeLoadTaskFactory {
    public static final LandscapeLoadTaskFactory INSTANCE = new LandscapeLoadTaskFactory();

    private LandscapeLoadTaskFactory() {
    }

    public static final LandscapeLoadTask build(WindContext context, String landscapeId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(landscapeId, "landscapeId");
        // Ids starting with "#" are rejected and the id is attached to the report.
        if (StringsKt.startsWith(landscapeId, "#", false)) {
            Log.INSTANCE.putReportParam("landscapeId", landscapeId);
            throw new IllegalArgumentException("unexpected landscape id");
        } else if (StringsKt.startsWith(landscapeId, "/", false)) {
            return new PhotoLandscapeLoadTask(context, Uri.parse("file://" + landscapeId));
        } else {
            // The "/" check runs first, so a local path never reaches this URL test.
            if (!UrlUtil.isUrl(landscapeId)) {
                return new LandscapeClassLoadTask(context, landscapeId);
            }
            Uri uri = Uri.parse(landscapeId);
            Intrinsics.checkNotNullExpressionValue(uri, "parse(landscapeId)");
            return new PhotoLandscapeLoadTask(context, uri);
        }
    }
}
