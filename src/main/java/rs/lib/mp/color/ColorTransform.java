package rs.lib.mp.color;

/**
 * A colour transform is a float[8]: multipliers for red, green, blue, alpha, then offsets for
 * red, green, blue, alpha (offsets in 0..1 units). A channel c (0..1) becomes c * mul + offset.
 */
public final class ColorTransform {
    public static final int SIZE = 8;

    private ColorTransform() {
    }

    /**
     * A new identity transform.
     */
    public static float[] create() {
        return identity(new float[SIZE]);
    }

    /**
     * Resets ct in place to multipliers 1 and offsets 0 and returns it; ct needs at least SIZE
     * entries.
     */
    public static float[] identity(float[] ct) {
        for (int i = 0; i < 4; i++) {
            ct[i] = 1f;
            ct[i + 4] = 0f;
        }
        return ct;
    }

    /**
     * Applies the transform to a 0xRRGGBB colour, clamping each channel.
     */
    public static int apply(float[] ct, int rgb) {
        int result = 0;
        for (int i = 0; i < 3; i++) {
            int shift = 16 - 8 * i;
            // Shifts 16, 8 and 0 pick red, green and blue. Example: red 0x80 with multiplier 0.5
            // and offset 0.25 gives 0.502 * 0.5 + 0.25 = 0.501, stored as 128.
            float c = ((rgb >> shift) & 0xFF) / 255f;
            c = c * ct[i] + ct[i + 4];
            // Clamping before the shift keeps v in 0..255, so a channel never spills into its
            // neighbour.
            int v = Math.round(Math.max(0f, Math.min(1f, c)) * 255f);
            result |= v << shift;
        }
        return result;
    }

    /**
     * Applies the alpha part of the transform to an alpha in 0..1.
     */
    public static float applyAlpha(float[] ct, float alpha) {
        return Math.max(0f, Math.min(1f, alpha * ct[3] + ct[7]));
    }
}
