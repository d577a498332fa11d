package yo.lib.gl.stage.landscape.parts;

import lib.mp.core.gl.stage.landscape.WindContext;
import lib.mp.core.gl.stage.landscape.WindState;

import rs.lib.mp.color.ColorTransform;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.stage.landscape.LandscapePart;

/**
 * A still object of the landscape: the child of the season page named like the part, lit as an
 * object `distance` meters away. Its child "light" (lamps, windows) glows only while the lights
 * are on; with snowInWinter its child "snow" shows on the winter page unless it thaws (above 2 °C).
 */
public class StaticObjectPart extends LandscapePart {
    public static final float THAW_TEMPERATURE = 2f;
    public boolean snowInWinter;
    protected final float[] ct = ColorTransform.create();

    public StaticObjectPart(String name, float distance) {
        super(name, name);
        setDistance(distance);
    }

    @Override
    protected void doAttach() {
        update();
    }

    @Override
    protected void doLandscapeContextChange(WindState delta) {
        if (delta.all || delta.light || delta.weather) {
            update();
        }
    }

    private void update() {
        updateLight();
        if (snowInWinter && dob instanceof DisplayObjectContainer) {
            DisplayObject snow = ((DisplayObjectContainer) dob).getChildByNameOrNull("snow");
            SpriteTreeSeasonBook book = SpriteTreeSeasonBook.of(this);
            if (snow != null) {
                snow.setVisible(book != null && book.isWinter() && !(getContext().getTemperature() > THAW_TEMPERATURE));
            }
        }
    }

    protected void updateLight() {
        WindContext c = getContext();
        c.computeLight(ct, getDistance(), false);
        dob.setColorTransform(ct);
        DisplayObject light = dob instanceof DisplayObjectContainer ? ((DisplayObjectContainer) dob).getChildByNameOrNull("light") : null;
        if (light != null) {
            light.setVisible(c.lightModel.isLightOn());
            c.computeLight(ct, getDistance(), true);
            light.setColorTransform(ct);
        }
    }
}
