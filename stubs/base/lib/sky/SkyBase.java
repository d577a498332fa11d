// Plain stand-in for the sky renderer's base: a display container that stands for the sky
// area with a flat colour (its size and colour are real values, nothing is drawn).
package base.lib.sky;

import rs.lib.mp.display.DisplayObjectContainer;

public class SkyBase extends DisplayObjectContainer {
    private float width;
    private float height;

    public SkyBase() {
        name = "sky";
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
