package app.main.landscape.builtin.park;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The park's middle ground behind the water, covered with snow in winter. */
public class MiddleGroundPart extends StaticObjectPart {
    public MiddleGroundPart() {
        // 400 is the parallax distance, the same as the lake's.
        super("middleGround_mc", 400);
        snowInWinter = true;
    }
}
