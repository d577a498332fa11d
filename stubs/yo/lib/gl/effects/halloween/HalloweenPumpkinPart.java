// Plain stand-in for the Halloween pumpkin (its glow and flicker): shows the "pumpkin" symbol
// (PlaceholderPart) at (x, y) of the vector art and keeps its glow settings.
package yo.lib.gl.effects.halloween;

import rs.lib.mp.display.DisplayObject;

import yo.lib.gl.stage.landscape.parts.PlaceholderPart;

public class HalloweenPumpkinPart extends PlaceholderPart {
    public float x;
    public float y;
    public float scaleRadiusPercent;
    public float identityScale = 1f;

    public HalloweenPumpkinPart(float distance) {
        super("pumpkin", "pumpkin", null);
        setDistance(distance);
    }

    @Override
    protected void place(DisplayObject d) {
        d.setX(x * getVectorScale());
        d.setY(y * getVectorScale());
        d.setScale(identityScale);
    }
}
