// Plain stand-in for the hot-air balloons: shows the symbol of its name (PlaceholderPart) behind
// the given page child and keeps the ground level they take off from.
package yo.lib.gl.stage.landscape.parts.balloon;

import yo.lib.gl.stage.landscape.parts.PlaceholderPart;

public class BalloonsPart extends PlaceholderPart {
    private float groundLevel = Float.NaN;

    public BalloonsPart(String name, String behindName) {
        super(name, name, behindName);
    }

    public float getGroundLevel() {
        return groundLevel;
    }

    public void setGroundLevel(float value) {
        groundLevel = value;
    }
}
