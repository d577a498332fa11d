/*
 * Holds a landscape's depth settings: near and far distances in meters, a horizon distance, the
 * depth where the horizon starts and a horizontal shift for the horizon graph. Each field starts
 * at its default constant. readJson overwrites all five fields, passing the same defaults as
 * fallbacks, so a partial JSON resets the absent keys rather than keeping values from an earlier
 * read.
 */
package yo.lib.gl.stage.landscape;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.JsonElement;

import rs.lib.mp.json.JsonUtil;

public final class DepthInfo {
    /**
     * These constants serve both as initial field values and as readJson fallbacks. For example,
     * an empty JSON gives near 300, far 1500, horizon 0, start depth 1 and shift 5000.
     */
    private static final float FAR_METERS = 1500.0f;
    private static final float HORIZON_GRAPH_SHIFT_X = 5000.0f;
    private static final float HORIZON_METERS = 0.0f;
    private static final float HORIZON_START_DEPTH = 1.0f;
    private static final float NEAR_METERS = 300.0f;
    private float nearMeters = NEAR_METERS;
    private float farMeters = FAR_METERS;
    private float horizonMeters = HORIZON_METERS;
    private float horizonStartDepth = HORIZON_START_DEPTH;
    private float horizonGraphShiftX = HORIZON_GRAPH_SHIFT_X;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final float getFarMeters() {
        return this.farMeters;
    }

    public final float getHorizonGraphShiftX() {
        return this.horizonGraphShiftX;
    }

    public final float getHorizonMeters() {
        return this.horizonMeters;
    }

    public final float getHorizonStartDepth() {
        return this.horizonStartDepth;
    }

    public final float getNearMeters() {
        return this.nearMeters;
    }

    public final void readJson(JsonElement depthJson) {
        // depthJson must be non-null, and the error message calls it "json".
        Intrinsics.checkNotNullParameter(depthJson, "json");
        this.nearMeters = JsonUtil.getFloat(depthJson, "nearMeters", NEAR_METERS);
        this.farMeters = JsonUtil.getFloat(depthJson, "farMeters", FAR_METERS);
        this.horizonMeters = JsonUtil.getFloat(depthJson, "horizonMeters", HORIZON_METERS);
        this.horizonStartDepth = JsonUtil.getFloat(depthJson, "horizonStartDepth", HORIZON_START_DEPTH);
        this.horizonGraphShiftX = JsonUtil.getFloat(depthJson, "horizonGraphShiftX", HORIZON_GRAPH_SHIFT_X);
    }
}
