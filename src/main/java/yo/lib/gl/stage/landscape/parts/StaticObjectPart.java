package yo.lib.gl.stage.landscape.parts;

import lib.mp.core.gl.stage.landscape.WindState;

import rs.lib.mp.color.ColorTransform;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.stage.landscape.LandscapePart;

/**
 * A still object of the landscape: the child of the season page named like the part, lit as an
 * object `distance` meters away; with snowInWinter its child "snow" shows on the winter page only.
 */
public class StaticObjectPart extends LandscapePart {
    public boolean snowInWinter;
    protected final float[] ct = ColorTransform.create();

    public StaticObjectPart(String name, float distance) {
        // The part name is also the name of the display object.
        super(name, name);
        setDistance(distance);
    }

    @Override
    protected void doAttach() {
        updateLight();
        // The "snow" child is looked up only with snowInWinter and only when dob is a container.
        DisplayObject snow = snowInWinter && dob instanceof DisplayObjectContainer ? ((DisplayObjectContainer) dob).getChildByNameOrNull("snow") : null;
        if (snow != null) {
            SpriteTreeSeasonBook book = SpriteTreeSeasonBook.of(this);
            // Without a book above the part, the snow stays hidden.
            snow.setVisible(book != null && book.isWinter());
        }
    }

    @Override
    protected void doLandscapeContextChange(WindState delta) {
        // Only light changes, or a full change, relight the object.
        if (delta.all || delta.light) {
            updateLight();
        }
    }

    protected void updateLight() {
        getContext().computeLight(ct, getDistance(), false);
        dob.setColorTransform(ct);
    }
}
