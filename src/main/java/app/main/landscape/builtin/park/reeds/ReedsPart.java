package app.main.landscape.builtin.park.reeds;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The reeds by the water. */
public class ReedsPart extends StaticObjectPart {
    public ReedsPart() {
        // Distance 400, the same depth as the lake and middle ground.
        super("reeds_mc", 400);
    }
}
