package yo.lib.gl.stage.util;

import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/**
 * Wind that lives: around the context's wind speed it rises and falls in gusts while playing.
 * The speed is the context's speed times 1 + GUST_SHARE * g, where g (-1..1) is a sum of two
 * slow waves driven by the context ticker; a calm stays calm.
 */
public final class DynamicWindModel {
    /** How far gusts take the speed from its mean, as a share of it. */
    public static final float GUST_SHARE = 0.3f;
    /** Periods of the two waves making the gusts, ms. */
    public static final float PERIOD1_MS = 7000f;
    public static final float PERIOD2_MS = 2900f;

    private WindContext context;
    private boolean play;
    private boolean ticking;
    private long elapsedMs;
    private boolean disposed;

    private final EventListener<Event> onTick = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // Time moves only while subscribed, so a paused model keeps its gust where it was.
            elapsedMs += context.ticker.delta;
        }
    };

    public void setContext(WindContext context) {
        // Unsubscribes from the old context's ticker before the field changes, otherwise that
        // listener could never be removed.
        stopTicking();
        this.context = context;
        updateTicking();
    }

    public void setPlay(boolean value) {
        play = value;
        updateTicking();
    }

    public boolean isPlay() {
        return play;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /** Gust factor g, -1..1, at the model's current time. */
    public float getGust() {
        double a = Math.sin(2 * Math.PI * elapsedMs / PERIOD1_MS);
        double b = Math.sin(2 * Math.PI * elapsedMs / PERIOD2_MS + 1.0);
        // The weights 0.7 + 0.3 = 1 keep g within −1..1. With GUST_SHARE 0.3 the speed stays
        // within 0.7..1.3 of the context's, e.g. 7..13 for 10 m/s. A speed of 0 stays 0.
        return (float) (0.7 * a + 0.3 * b);
    }

    /** Current wind speed, m/s, signed like the context's. */
    public float getSpeed() {
        if (context == null) {
            return 0f;
        }
        return context.getWindSpeed() * (1f + GUST_SHARE * getGust());
    }

    public void dispose() {
        stopTicking();
        context = null;
        disposed = true;
    }

    private void updateTicking() {
        // disposed never resets, so setPlay or setContext after dispose never subscribes again.
        boolean want = play && context != null && !disposed;
        // The ticking flag keeps the listener from being added twice.
        if (want && !ticking) {
            context.ticker.onTick.add(onTick);
            ticking = true;
        } else if (!want) {
            stopTicking();
        }
    }

    private void stopTicking() {
        // ticking is only set while a context is present, and setContext stops before swapping, so
        // the removal reaches the ticker it was added to.
        if (ticking && context != null) {
            context.ticker.onTick.remove(onTick);
        }
        ticking = false;
    }
}
