package app.core.lib.view.stage.sky.model;

/**
 * Size and colour of a sky. Sizes are in sky units; one unit is getUnitSize() pixels, which grows
 * with the screen density scale. The colour follows the sun: day blue above DAY_ELEVATION, night
 * colour below NIGHT_ELEVATION, through the twilight colour in between.
 */
public final class SkyModel {
    public static final int DAY_COLOR = 0x6FA8DC;
    public static final int TWILIGHT_COLOR = 0xE8A07A;
    public static final int NIGHT_COLOR = 0x0B1530;
    public static final float DAY_ELEVATION = 6f;
    public static final float NIGHT_ELEVATION = -6f;

    /** Current sky colour, 0xRRGGBB. */
    public int color = DAY_COLOR;
    private float x;
    private float y;
    private float width;
    private float height;
    private float horizontalSize;
    /**
     * 1 until set; setDensityScale keeps it positive.
     */
    private float densityScale = 1f;

    /** The colour with the given alpha (0..255) in the top byte. */
    public int getColor(int alpha) {
        // Example: alpha 0x80 with colour 0x6FA8DC gives 0x806FA8DC. An alpha above 255 keeps only
        // its low byte.
        return (alpha & 0xFF) << 24 | (color & 0xFFFFFF);
    }

    public void setColor(int value) {
        // Drops any alpha byte, so color stays 0xRRGGBB.
        color = value & 0xFFFFFF;
    }

    /** Sets the colour for the sun at this elevation (degrees). */
    public void setSunElevation(float degrees) {
        if (degrees >= DAY_ELEVATION) {
            color = DAY_COLOR;
        } else if (degrees <= NIGHT_ELEVATION) {
            color = NIGHT_COLOR;
        } else if (degrees >= 0f) {
            // Between 0 and DAY_ELEVATION, k runs from twilight at 0 to day at 6 degrees. For
            // example, 3 degrees is halfway.
            color = mix(TWILIGHT_COLOR, DAY_COLOR, degrees / DAY_ELEVATION);
        } else {
            // Both values are negative, so k runs from 0 (twilight at 0 degrees) to 1 (night at
            // -6).
            color = mix(TWILIGHT_COLOR, NIGHT_COLOR, degrees / NIGHT_ELEVATION);
        }
    }

    /**
     * Linear mix of each channel: k 0 gives a, k 1 gives b. Results are rounded to the nearest
     * value.
     */
    static int mix(int a, int b, float k) {
        int r = Math.round(((a >> 16) & 0xFF) * (1 - k) + ((b >> 16) & 0xFF) * k);
        int g = Math.round(((a >> 8) & 0xFF) * (1 - k) + ((b >> 8) & 0xFF) * k);
        int bl = Math.round((a & 0xFF) * (1 - k) + (b & 0xFF) * k);
        return r << 16 | g << 8 | bl;
    }

    /** Pixels per sky unit. */
    public float getUnitSize() {
        // One sky unit is exactly densityScale pixels.
        return densityScale;
    }

    public void setDensityScale(float value) {
        // Written as !(value > 0), so NaN is refused along with zero and negative values.
        if (!(value > 0f)) {
            throw new IllegalArgumentException("density scale must be positive, " + value);
        }
        densityScale = value;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Width of the horizon band (the part of the sky that meets the land), sky units. */
    public float getHorizontalSize() {
        return horizontalSize;
    }

    public void setHorizontalSize(float value) {
        horizontalSize = value;
    }
}
