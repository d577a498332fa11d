package rs.lib.mp.color;

/**
 * Builders for colour transforms (layout in ColorTransform). Each writes into ct and returns it.
 */
public final class ColorTransformUtil {
    private ColorTransformUtil() {
    }

    public static float[] create() {
        return ColorTransform.create();
    }

    /**
     * Mixes towards a flat colour: channels keep (1 - amount) of themselves and gain amount of the
     * colour, so amount 1 paints everything in the colour. Alpha is kept.
     */
    public static float[] tint(float[] ct, int color, float amount) {
        for (int i = 0; i < 3; i++) {
            ct[i] = 1f - amount;
            // Example: amount 0.5 and a colour channel of 0xFF give multiplier 0.5 and offset 0.5,
            // so 0 becomes 0.5 and 1 stays 1.
            ct[i + 4] = channel(color, i) * amount;
        }
        ct[3] = 1f;
        ct[7] = 0f;
        return ct;
    }

    /**
     * Filters through the colour (like tinted glass): each channel is multiplied by a mix of 1 and
     * the colour's channel, amount 1 giving a plain multiply. No offsets; alpha is kept.
     */
    public static float[] blend(float[] ct, int color, float amount) {
        for (int i = 0; i < 3; i++) {
            // Example: amount 0.5 and a colour channel of 0 give multiplier 0.5; amount 0 gives 1.
            ct[i] = 1f - amount + channel(color, i) * amount;
            ct[i + 4] = 0f;
        }
        ct[3] = 1f;
        ct[7] = 0f;
        return ct;
    }

    /**
     * Paints a white shape in the colour: multiplies each channel by the colour's channel.
     */
    public static float[] colorize(float[] ct, int color) {
        return blend(ct, color, 1f);
    }

    /**
     * out = a then b: applying out equals applying a and then b. out may be a or b.
     */
    public static float[] concat(float[] a, float[] b, float[] out) {
        // Each channel reads only index i and i + 4 of a and b before writing the same two slots,
        // which is why out may be a or b.
        for (int i = 0; i < 4; i++) {
            float mul = a[i] * b[i];
            // b works on a's output, so (c * a + ao) * b + bo puts a's offset under b's
            // multiplier.
            float offset = a[i + 4] * b[i] + b[i + 4];
            out[i] = mul;
            out[i + 4] = offset;
        }
        return out;
    }

    /**
     * i of 0, 1 or 2 selects red, green or blue, scaled to 0..1.
     */
    private static float channel(int color, int i) {
        return ((color >> (16 - 8 * i)) & 0xFF) / 255f;
    }
}
