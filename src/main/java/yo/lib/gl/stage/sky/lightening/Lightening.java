package yo.lib.gl.stage.sky.lightening;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Sprite;

/** A lightning bolt of the sky: the bolt symbol of its kind, whose "body" is the bolt shape. */
public final class Lightening extends DisplayObjectContainer {
    private final Sprite body;

    Lightening(DisplayObjectContainer bolt) {
        name = bolt.name;
        addChild(bolt);
        // The "body" child has to be a Sprite. If it is missing the constructor throws, so getBody
        // never returns null.
        body = (Sprite) bolt.getChildByNameOrNull("body");
        if (body == null) {
            throw new IllegalArgumentException("bolt " + bolt.name + " has no body");
        }
    }

    public Sprite getBody() {
        return body;
    }
}
