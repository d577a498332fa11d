/*
 * A sky that paints one flat color, following the context of a landscape view. While it is on
 * stage it listens for context changes and recolors itself each time. At night it uses the
 * context's default sky color, and at other times the color from the view's sky model.
 */
package yo.lib.gl.stage.landscape;

import base.lib.sky.SkyBase;

import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class LandscapeStubOfSky extends SkyBase {
    private final LandscapeView myLandscapeView;
    private EventListener<Event> onLandscapeContextChange = event -> updateColor();

    public LandscapeStubOfSky(LandscapeView myLandscapeView) {
        this.myLandscapeView = myLandscapeView;
    }

    @Override
    protected void doStageAdded() {
        // The listener is attached only while on stage and removed in doStageRemoved. The color is
        // set once here because the listener fires only on later changes.
        this.myLandscapeView.getContext().onChange.add(this.onLandscapeContextChange);
        this.updateColor();
    }

    @Override
    protected void doStageRemoved() {
        this.myLandscapeView.getContext().onChange.remove(this.onLandscapeContextChange);
    }

    private void updateColor() {
        WindContext context = this.myLandscapeView.getContext();
        int color;
        if (context.lightModel.isNight()) {
            // At night the default sky color is used instead of the sky model's
            color = context.defaultSky.color;
        } else {
            color = this.myLandscapeView.getSkyModel().getColor(0xFF);
        }
        this.setColor(color);
    }
}
