// Plain stand-in for the sun glow around the sun: a placeholder shown in daylight only, as
// bright as the view lets the sun be seen (its shiner occlusion at the viewport's top centre).
package yo.lib.gl.stage.sky.space;

import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.ValueEvent;

import yo.lib.gl.stage.landscape.LandscapeView;

public final class SunGlowBox extends DisplayObjectContainer {
    private final LandscapeView view;
    private final EventListener<ValueEvent> onContextChange = new EventListener<ValueEvent>() {
        @Override
        public void onEvent(ValueEvent event) {
            update();
        }
    };

    public SunGlowBox(LandscapeView view) {
        this.view = view;
        name = "sunGlow";
        view.getContext().onChange.add(onContextChange);
        update();
    }

    private void update() {
        WindContext context = view.getContext();
        boolean day = !context.lightModel.isNight() && context.lightModel.getSunElevation() > 0f;
        setVisible(day);
        float w = view.getWidth();
        setAlpha(day && w > 0f ? view.findShinerOcclusion(w / 2f, 0f, 10f) : 0f);
    }

    @Override
    protected void doDispose() {
        view.getContext().onChange.remove(onContextChange);
    }
}
