// Plain stand-in for the garland effect (bulbs blinking by style and frame): it shows its named
// symbol as it is drawn and keeps its style and frame fraction.
package yo.lib.gl.stage.landscape.parts.garland;

import yo.lib.gl.stage.landscape.LandscapePart;

public class GarlandPart extends LandscapePart {
    /** Share of the animation's frames the garland runs at (1 all). */
    public float frameFraction = 1f;
    private int style = 1;

    public GarlandPart(String name) {
        super(name, name);
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int value) {
        style = value;
    }
}
