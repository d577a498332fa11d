package rs.lib.mp.display;

/**
 * A 2D point; its coordinates are open fields because callers read and write them in place.
 */
public class Point {
    /**
     * Methods taking an out point overwrite these in place.
     */
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
