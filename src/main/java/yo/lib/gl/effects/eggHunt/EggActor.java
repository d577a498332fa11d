package yo.lib.gl.effects.eggHunt;

import app.main.model.core.stage.context.LandscapeContext;

import rs.lib.mp.color.ColorTransform;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Point;
import rs.lib.mp.display.Sprite;

import yo.lib.gl.stage.landscape.LandscapeActor;
import yo.lib.gl.stage.landscape.LandscapeView;

/**
 * A painted Easter egg hidden in the landscape, placed by vector coordinates of the landscape and
 * lit as an object `distance` meters away when it comes on stage.
 */
public class EggActor extends LandscapeActor {
    public float distance = Float.NaN;
    private final LandscapeContext landscapeContext;

    public EggActor(LandscapeContext landscapeContext, LandscapeView view) {
        super(view, createShell());
        this.landscapeContext = landscapeContext;
        name = "egg";
    }

    private static DisplayObjectContainer createShell() {
        DisplayObjectContainer shell = new DisplayObjectContainer();
        shell.name = "shell";
        // Placed at -6, -16 with size 12 × 16, the paint spans x from -6 to 6 and y from -16 to 0.
        // The shell's origin is the middle of its bottom edge.
        Sprite paint = new Sprite(12f, 16f, 0xE85D9A);
        paint.setX(-6f);
        paint.setY(-16f);
        shell.addChild(paint);
        return shell;
    }

    /**
     * Places the egg, a child of container, at the point (x, y) of the landscape's vector art,
     * whose origin is the land's.
     */
    public void setLandscapeVectorCoordinates(DisplayObjectContainer container, float x, float y) {
        float scale = getLandscapeVectorScale();
        // Scaled in vector space before converting, since localToGlobal expects the land part's
        // own units.
        Point p = new Point(x * scale, y * scale);
        // The point is converted in place: first to global coordinates, then into container's
        // space.
        landscapeView.landPart.dob.localToGlobal(p, p);
        container.globalToLocal(p, p);
        setWorldX(p.x);
        setWorldY(p.y);
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        float[] ct = ColorTransform.create();
        // The light is computed once, when the egg comes on stage. A later change to distance
        // takes effect only on the next stage add.
        landscapeContext.getWindContext().computeLight(ct, distance, false);
        content.setColorTransform(ct);
    }
}
