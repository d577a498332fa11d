/*
 * Actor on a landscape view that follows the view's context. While on stage it mirrors the
 * context's play state and runs on the context ticker. It takes the view's projector when the view
 * has one. Stage-add subscribes to play changes; stage-remove stops play, unsubscribes and drops
 * the ticker, so the listener and ticker are held only while the actor is on stage.
 */
package yo.lib.gl.stage.landscape;

import app.actor.Actor;

import app.weather.text.Weather;
import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.BaseEvent;
import rs.lib.mp.event.EventListener;

public class LandscapeActor extends Actor {
    private boolean isInsideStageAdded;
    public LandscapeView landscapeView;
    private final EventListener<BaseEvent> onStagePlayChange;

    public LandscapeActor(LandscapeView landscapeView, DisplayObject dob) {
        super(dob);
        this.landscapeView = landscapeView;
        // The projector is null when the view has none.
        setProjector(this.landscapeView.getHasProjector() ? this.landscapeView.getProjector() : null);
        this.onStagePlayChange = new EventListener<BaseEvent>() {
            @Override
            public void onEvent(BaseEvent event) {
                // Play-change events that arrive after dispose are ignored.
                if (LandscapeActor.this.isDisposed()) {
                    return;
                }
                handleStagePlayChange();
            }
        };
    }

    private final void handleStagePlayChange() {
        setPlay(landscapeView.getContext().isPlay());
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        // Play state is synced at once, because the listener only reports later changes.
        setPlay(getContext().isPlay());
        WindContext landContext = landscapeView.getContext();
        landContext.getOnPlayChange().add(onStagePlayChange);
        setTicker(landContext.ticker);
    }

    @Override
    protected void doStageRemoved() {
        // Play is stopped and the listener and ticker are released before the base class handles
        // removal.
        setPlay(false);
        this.landscapeView.getContext().getOnPlayChange().remove(onStagePlayChange);
        setTicker(null);
        super.doStageRemoved();
    }

    public final WindContext getContext() {
        return landscapeView.getContext();
    }

    public final float getLandscapeVectorScale() {
        return landscapeView.getVectorScale();
    }

    public Weather getWeather() {
        return landscapeView.getContext().getWeather();
    }
}
