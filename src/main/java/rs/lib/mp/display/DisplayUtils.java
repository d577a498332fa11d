package rs.lib.mp.display;

/**
 * Measuring of display trees.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * Writes the size of the object's content bounds (its own transform excluded) into out; an
     * empty object measures 0 x 0.
     */
    public static void measureSize(DisplayObject dob, Point out) {
        Rectangle r = measureBounds(dob);
        out.x = r == null ? 0f : r.getWidth();
        out.y = r == null ? 0f : r.getHeight();
    }

    /**
     * Bounds of the visible shapes under the object in its local coordinates, null when there are
     * none.
     */
    public static Rectangle measureBounds(DisplayObject dob) {
        // Bounds start inverted so the first point sets them; min x above max x means no point was
        // added.
        float[] b = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        collect(dob, null, b);
        if (b[0] > b[2]) return null;
        return new Rectangle(b[0], b[1], b[2] - b[0], b[3] - b[1]);
    }

    /**
     * m maps the object's local space into the measured space (a, b, c, d, tx, ty), null for the
     * identity.
     */
    private static void collect(DisplayObject dob, float[] m, float[] bounds) {
        // Only Sprites add points, so a container holding no visible Sprite measures null. The
        // root's own visibility is not checked.
        if (dob instanceof Sprite) {
            Sprite s = (Sprite) dob;
            // All four corners are mapped because a rotation can make any of them the extreme.
            addPoint(m, 0, 0, bounds);
            addPoint(m, s.getWidth(), 0, bounds);
            addPoint(m, 0, s.getHeight(), bounds);
            addPoint(m, s.getWidth(), s.getHeight(), bounds);
        }
        if (dob instanceof DisplayObjectContainer) {
            for (DisplayObject child : ((DisplayObjectContainer) dob).getChildren()) {
                if (!child.isVisible()) continue;
                collect(child, concat(m, childMatrix(child)), bounds);
            }
        }
    }

    /**
     * Maps local (x, y) to a * x + cc * y + tx and b * x + d * y + ty. tx and ty subtract the
     * mapped pivot so the pivot lands on (x, y). Example: scale 2, pivot (5, 0), x 10 give tx 0,
     * and 2 * 5 + 0 = 10.
     */
    static float[] childMatrix(DisplayObject c) {
        float cos = (float) Math.cos(c.getRotation());
        float sin = (float) Math.sin(c.getRotation());
        float a = cos * c.getScaleX();
        float b = sin * c.getScaleX();
        float cc = -sin * c.getScaleY();
        float d = cos * c.getScaleY();
        float tx = c.getX() - (a * c.getPivotX() + cc * c.getPivotY());
        float ty = c.getY() - (b * c.getPivotX() + d * c.getPivotY());
        return new float[]{a, b, cc, d, tx, ty};
    }

    /**
     * Parent matrix p applied after child matrix c.
     */
    static float[] concat(float[] p, float[] c) {
        // A null p stands for the identity; c is returned as it is.
        if (p == null) return c;
        return new float[]{
                p[0] * c[0] + p[2] * c[1],
                p[1] * c[0] + p[3] * c[1],
                p[0] * c[2] + p[2] * c[3],
                p[1] * c[2] + p[3] * c[3],
                p[0] * c[4] + p[2] * c[5] + p[4],
                p[1] * c[4] + p[3] * c[5] + p[5]};
    }

    private static void addPoint(float[] m, float x, float y, float[] bounds) {
        float px = m == null ? x : m[0] * x + m[2] * y + m[4];
        float py = m == null ? y : m[1] * x + m[3] * y + m[5];
        bounds[0] = Math.min(bounds[0], px);
        bounds[1] = Math.min(bounds[1], py);
        bounds[2] = Math.max(bounds[2], px);
        bounds[3] = Math.max(bounds[3], py);
    }
}
