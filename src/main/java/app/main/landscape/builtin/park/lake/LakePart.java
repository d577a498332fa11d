package app.main.landscape.builtin.park.lake;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The park's lake, covered with snow in winter. */
public class LakePart extends StaticObjectPart {
    public LakePart() {
        // Distance 400, matching the middle ground, bridge and reeds.
        super("lake_mc", 400);
        snowInWinter = true;
    }
}
