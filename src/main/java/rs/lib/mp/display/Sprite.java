package rs.lib.mp.display;

/**
 * A leaf shape: a filled rectangle from (0, 0) to (width, height) in local coordinates, drawn in
 * its colour. Sprite trees build their shown parts from it.
 */
public class Sprite extends DisplayObject {
    private float width;
    private float height;

    /**
     * Size 0 x 0 in white; it still adds its origin to measured bounds.
     */
    public Sprite() {
    }

    public Sprite(float width, float height, int color) {
        this.width = width;
        this.height = height;
        // setColor keeps only the low 24 bits.
        setColor(color);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
