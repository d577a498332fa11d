package rs.lib;

import rs.lib.mp.event.EventDispatcher;

/**
 * Perspective projection of the landscape's world (x right, y down, z away from the viewer, in
 * pixels) onto the screen. At depth 0 world and screen coincide; at depth z everything shrinks
 * by scaleAt(z) = f / (f + z) towards the vertical centre (minY + maxY) / 2 and towards x = 0.
 * The focal length f is chosen so that the span minY..maxY fills the vertical field of view:
 * f = ((maxY - minY) / 2) / tan(fov / 2).
 */
public class Projector {
    /**
     * Fired after fov, minY or maxY changed.
     */
    public final EventDispatcher<Object> onProjectionChange = new EventDispatcher<>();

    /**
     * The farthest depth the landscape places things at; depth-dependent effects (light, fog) are
     * relative to it.
     */
    public float maxZ = 2000f;

    private float fov = 45f;
    private float minY = -500f;
    private float maxY = 500f;
    private float pixelsPerMeter = 1f;
    private float focalLength;

    public Projector() {
        // Computes the focal length for the defaults before first use.
        update();
    }

    /**
     * Vertical field of view in degrees, between 0 and 180 exclusive.
     */
    public float getFov() {
        return fov;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxY() {
        return maxY;
    }

    public void setFov(float value) {
        // The negated test also rejects NaN, which fails every comparison.
        if (!(value > 0 && value < 180)) throw new IllegalArgumentException("fov out of range: " + value);
        // An unchanged value skips the update and fires no change event.
        if (fov == value) return;
        fov = value;
        update();
    }

    public void setMinY(float value) {
        if (minY == value) return;
        minY = value;
        update();
    }

    public void setMaxY(float value) {
        if (maxY == value) return;
        maxY = value;
        update();
    }

    /**
     * How many world units make one meter; world depths divided by it give meters (for fog).
     */
    public float getPixelsPerMeter() {
        return pixelsPerMeter;
    }

    public void setPixelsPerMeter(float value) {
        if (!(value > 0)) throw new IllegalArgumentException("pixelsPerMeter must be > 0: " + value);
        // The projection does not depend on this value, so no update or event follows.
        pixelsPerMeter = value;
    }

    /**
     * Screen size of one world unit at depth z; 1 at z 0, smaller farther away. Depths at or
     * behind the viewer (z <= -f) have no projection and give NaN.
     */
    public float scaleAt(float z) {
        float d = focalLength + z;
        // At or behind the eye the divisor is zero or negative; NaN replaces an infinite or
        // flipped scale.
        if (d <= 0) return Float.NaN;
        return focalLength / d;
    }

    public float toScreenX(float x, float z) {
        return x * scaleAt(z);
    }

    public float toScreenY(float y, float z) {
        float cy = centerY();
        // Example: with minY 0 and maxY 1000 the centre is 500, so y 900 at scale 0.5 lands at
        // 700.
        return cy + (y - cy) * scaleAt(z);
    }

    public float toWorldX(float screenX, float z) {
        // This is the inverse of toScreenX; a NaN scale from a depth behind the viewer carries
        // through.
        return screenX / scaleAt(z);
    }

    public float toWorldY(float screenY, float z) {
        float cy = centerY();
        return cy + (screenY - cy) / scaleAt(z);
    }

    private float centerY() {
        return (minY + maxY) / 2f;
    }

    private void update() {
        // abs keeps the focal length positive even when minY is above maxY.
        float halfSpan = Math.abs(maxY - minY) / 2f;
        // an empty span still needs a focal length; one unit keeps the projection defined
        if (halfSpan == 0f) halfSpan = 1f;
        // Example: fov 45 and a span of -500..500 give f = 500 / tan(22.5°), about 1207, so
        // scaleAt(1207) is 0.5.
        focalLength = (float) (halfSpan / Math.tan(Math.toRadians(fov) / 2.0));
        onProjectionChange.dispatch(this);
    }
}
