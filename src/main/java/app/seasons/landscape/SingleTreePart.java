package app.seasons.landscape;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The lone tree in front of the house, covered with snow in winter. */
public final class SingleTreePart extends StaticObjectPart {
    public SingleTreePart(String name) {
        // Distance 500 is nearer than the house at 700.
        super(name, 500f);
        snowInWinter = true;
    }
}
