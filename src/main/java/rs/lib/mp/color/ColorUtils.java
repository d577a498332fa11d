package rs.lib.mp.color;

/**
 * Colour helpers for 0xRRGGBB values.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * Opaque Android ARGB colour from 0xRRGGBB (any alpha bits in the input are replaced).
     */
    public static int toArgb(int rgb) {
        // Example: 0x12ABCDEF becomes 0xFFABCDEF.
        return 0xFF000000 | (rgb & 0xFFFFFF);
    }
}
