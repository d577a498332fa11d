package app.seasons.landscape;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/**
 * The holiday house: a static object of the page whose windows ("light") glow while the lights
 * are on. The trees, fence and new-year tree around it stand at its distance.
 */
public final class House extends StaticObjectPart {
    public static final float DISTANCE = 700f;

    public House(String name) {
        super(name, DISTANCE);
        snowInWinter = true;
    }
}
