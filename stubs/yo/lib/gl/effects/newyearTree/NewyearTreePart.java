// Plain stand-in for the decorated new-year tree (blinking lights): shows its symbol
// (PlaceholderPart) at (vectorX, vectorY) and scale.
package yo.lib.gl.effects.newyearTree;

import rs.lib.mp.display.DisplayObject;

import yo.lib.gl.stage.landscape.parts.PlaceholderPart;

public class NewyearTreePart extends PlaceholderPart {
    public float scale = 1f;

    public NewyearTreePart(float distance, String symbol, String behindName) {
        super("newyearTree", symbol, behindName);
        setDistance(distance);
    }

    @Override
    protected void place(DisplayObject d) {
        super.place(d);
        d.setScale(scale);
    }
}
