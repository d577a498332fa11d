package lib.mp.core.gl.stage.landscape;

/**
 * Daylight of a landscape context, worked out from the sun elevation (degrees above the horizon).
 */
public final class LightModel {
    /** Below this sun elevation it is night (end of civil twilight). */
    public static final float NIGHT_ELEVATION = -6f;
    /** Lamps are switched on below this sun elevation. */
    public static final float LIGHT_ON_ELEVATION = -3f;
    /** Above this sun elevation the light is full daylight. */
    public static final float DAY_ELEVATION = 6f;
    /** Brightness of an unlit object in the night. */
    public static final float NIGHT_BRIGHTNESS = 0.25f;

    /**
     * 45° is full daylight, so a fresh model is lit until a context sets the sun.
     */
    private float sunElevation = 45f;

    public float getSunElevation() {
        return sunElevation;
    }

    public void setSunElevation(float value) {
        sunElevation = value;
    }

    public boolean isNight() {
        return sunElevation < NIGHT_ELEVATION;
    }

    /** Lamps burn from a little after sunset. */
    public boolean isLightOn() {
        // Between -3° and -6° the lamps already burn, but it is not yet night.
        return sunElevation < LIGHT_ON_ELEVATION;
    }

    /**
     * Brightness of daylit objects: 1 in the day, NIGHT_BRIGHTNESS in the night, linear in
     * between.
     */
    public float getBrightness() {
        // The range is 12°. At 0° k = 0.5, giving 0.25 + 0.75 * 0.5 = 0.625. Below -6° the result
        // is 0.25; above 6° it is 1.
        float k = (sunElevation - NIGHT_ELEVATION) / (DAY_ELEVATION - NIGHT_ELEVATION);
        k = Math.max(0f, Math.min(1f, k));
        return NIGHT_BRIGHTNESS + (1f - NIGHT_BRIGHTNESS) * k;
    }
}
