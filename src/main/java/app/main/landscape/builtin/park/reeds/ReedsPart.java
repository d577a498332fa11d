package app.main.landscape.builtin.park.reeds;

import lib.mp.core.gl.stage.landscape.WindState;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The reeds by the water; each stalk leans with the wind, 1.5 degrees per m/s up to 30. */
public class ReedsPart extends StaticObjectPart {
    public static final float DEGREES_PER_MS = 1.5f;
    public static final float MAX_DEGREES = 30f;

    public ReedsPart() {
        super("reeds_mc", 400);
    }

    @Override
    protected void doAttach() {
        super.doAttach();
        lean();
    }

    @Override
    protected void doLandscapeContextChange(WindState delta) {
        super.doLandscapeContextChange(delta);
        if (delta.all || delta.weather) {
            lean();
        }
    }

    private void lean() {
        float degrees = Math.max(-MAX_DEGREES, Math.min(MAX_DEGREES, getContext().getWindSpeed() * DEGREES_PER_MS));
        for (DisplayObject stalk : ((DisplayObjectContainer) dob).getChildren()) {
            stalk.setRotation((float) Math.toRadians(degrees));
        }
    }
}
