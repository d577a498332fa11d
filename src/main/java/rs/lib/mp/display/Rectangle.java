/*
 * Holds an axis-aligned rectangle as its top-left corner plus width and height, with mutable
 * accessors and an inclusive point test; DisplayUtils.measureBounds returns one and
 * DisplayObject.hitTest calls contains on it.
 */
package rs.lib.mp.display;

/**
 * Axis-aligned rectangle: its top-left corner and its size.
 */
public class Rectangle {
    private float x;
    private float y;
    private float width;
    private float height;

    public Rectangle() {
    }

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Edges count as inside; an empty rectangle (zero width or height) contains nothing.
     */
    public boolean contains(float px, float py) {
        // Negative sizes count as empty too, since the rectangle is never normalised: (10, 0, -5,
        // 5) contains nothing, not the span to the left of x.
        if (width <= 0 || height <= 0) return false;
        // All four edges are inclusive: for (0, 0, 10, 5) the point (10, 5) is inside.
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + width + ", " + height + "]";
    }
}
