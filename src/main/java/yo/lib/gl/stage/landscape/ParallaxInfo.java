/*
 * Parallax settings for a landscape view, read from a JSON element: quality, focus, a radius
 * factor and speedRps. Missing keys take the class defaults. The radius factor may be an object
 * with x and y or a single number used for both axes, and it is null when the key is missing.
 */
package yo.lib.gl.stage.landscape;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import rs.lib.mp.display.Point;
import rs.lib.mp.json.JsonUtils;

public final class ParallaxInfo {
    public static final Companion Companion = new Companion(null);

    /**
     * This is the default that readJson uses when speedRps is missing. It is static and not final,
     * so changing it affects later reads.
     */
    public static float SPEED_RPS = 0.25f;
    private static final int QUALITY = 1;
    private static final float FOCUS = 0.0f;
    private int quality = QUALITY;
    private float focus;
    private Point radiusFactor;
    private float speedRps;

    /**
     * Before readJson the fields are quality 1, focus 0, radiusFactor null and speedRps 0.
     * SPEED_RPS applies only once readJson runs.
     */
    public ParallaxInfo() {
    }

    public final float getFocus() {
        return this.focus;
    }

    public final int getQuality() {
        return this.quality;
    }


    public final Point getRadiusFactor() {
        return this.radiusFactor;
    }

    public final float getSpeedRps() {
        return this.speedRps;
    }

    public final void readJson(JsonElement json) {
        Intrinsics.checkNotNullParameter(json, "json");
        JsonUtils jsonUtils = JsonUtils.INSTANCE;
        this.quality = jsonUtils.getInt(json, "quality", QUALITY);
        this.focus = jsonUtils.getFloat(json, "focus", FOCUS);
        // The factor is cleared first so that re-reading JSON without the key does not keep an old
        // value.
        this.radiusFactor = null;
        JsonElement radiusJson = jsonUtils.getElement(json, "radiusFactor");
        // In the object form both x and y are required. If either reads as NaN, a
        // NumberFormatException is thrown with a description of the JSON.
        if (radiusJson instanceof JsonObject) {
            float x = jsonUtils.getFloat(radiusJson, "x");
            if (Float.isNaN(x)) {
                throw new NumberFormatException("x is unexpected, json..." + jsonUtils.describe(json));
            }
            float y = jsonUtils.getFloat(radiusJson, "y");
            if (Float.isNaN(y)) {
                throw new NumberFormatException("y is unexpected, json..." + jsonUtils.describe(json));
            }
            this.radiusFactor = new Point(x, y);
        } else {
            // In the number form one value is used for both axes, so 0.5 gives Point(0.5, 0.5).
            // When the key is missing the factor stays null.
            float uniformFactor = jsonUtils.getFloat(json, "radiusFactor", Float.NaN);
            if (!Float.isNaN(uniformFactor)) {
                this.radiusFactor = new Point(uniformFactor, uniformFactor);
            }
        }
        this.speedRps = jsonUtils.getFloat(json, "speedRps", SPEED_RPS);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
