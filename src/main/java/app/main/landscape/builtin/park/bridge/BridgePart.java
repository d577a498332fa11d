package app.main.landscape.builtin.park.bridge;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The lanterns of the park's bridge. */
public class BridgePart extends StaticObjectPart {
    public BridgePart() {
        // Distance 400, the same as the other park parts.
        super("bridgeLamps_mc", 400);
    }
}
