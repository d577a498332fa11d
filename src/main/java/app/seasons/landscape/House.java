package app.seasons.landscape;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The holiday house; DISTANCE is the parallax distance 700 of the new-year tree standing by it. */
public final class House extends StaticObjectPart {
    /**
     * HolidayDecorPart uses this same distance.
     */
    public static final float DISTANCE = 700f;

    public House(String name) {
        super(name, DISTANCE);
        snowInWinter = true;
    }
}
