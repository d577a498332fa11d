// Plain stand-in for the chimney smoke effect (particles drifting with the wind): it shows one
// grey placeholder shape named "smoke" at its chimney point while attached, unless smoke is
// switched off for all landscapes (Landscape.DISABLE_SMOKE).
package yo.lib.gl.stage.landscape.parts;

import rs.lib.mp.display.Sprite;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapePart;

public class HouseSmokePart extends LandscapePart {
    public static final int COLOR = 0xB4B4B4;

    /** Chimney point in vector units of the parent's display object. */
    public final float chimneyX;
    public final float chimneyY;
    private Sprite puff;

    public HouseSmokePart(float chimneyX, float chimneyY, float distance) {
        super("smoke");
        this.chimneyX = chimneyX;
        this.chimneyY = chimneyY;
        setDistance(distance);
    }

    /** Adds smoke over the chimney at (x, y) of the parent's display object. */
    public static HouseSmokePart add(LandscapePart parent, float x, float y, float distance) {
        HouseSmokePart part = new HouseSmokePart(x, y, distance);
        parent.add(part);
        return part;
    }

    @Override
    protected void doAttach() {
        if (Landscape.Companion.getDISABLE_SMOKE()) return;
        float scale = getVectorScale();
        puff = new Sprite(12 * scale, 16 * scale, COLOR);
        puff.name = "smoke";
        puff.setAlpha(0.6f);
        puff.setX(chimneyX * scale - 6 * scale);
        puff.setY(chimneyY * scale - 16 * scale);
        getContainer().addChild(puff);
    }

    @Override
    protected void doDetach() {
        if (puff != null) {
            puff.dispose();
            puff = null;
        }
    }
}
