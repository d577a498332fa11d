package yo.lib.sound;

import java.util.ArrayList;

import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.sound.SoundManager;
import rs.lib.mp.time.TimerQueue;
import rs.lib.sound.BrookSoundLoop;

/**
 * What a landscape's sound controllers share: the sound manager, the context values they judge
 * by (read by readLandscapeContext), the timer queue of their single sounds (run by the
 * context's ticker while playing), the play state and the loops that follow it.
 */
public class UniversalSoundContext {
    public final SoundManager soundManager;
    public final WindContext landscapeContext;
    /**
     * Ticked by onTick only while playing, so its timers pause with the sound.
     */
    public TimerQueue timerQueue = new TimerQueue();
    /** Air temperature, °C, NaN when unknown. */
    public float tem = Float.NaN;
    private final ArrayList<BrookSoundLoop> loops = new ArrayList<>();
    private boolean play;
    private boolean disposed;
    /**
     * Held in a field so that remove() gets the same listener instance that add() was given.
     */
    private final EventListener<Event> onTick = e -> timerQueue.tick(getTime());

    public UniversalSoundContext(SoundManager soundManager, WindContext landscapeContext) {
        this.soundManager = soundManager;
        this.landscapeContext = landscapeContext;
    }

    public void readLandscapeContext() {
        tem = landscapeContext.getTemperature();
    }

    /** The ticker's time, ms. */
    public long getTime() {
        return landscapeContext.ticker.getTime();
    }

    /** The loop plays while the context plays, and is disposed with it. */
    public void add(BrookSoundLoop loop) {
        loops.add(loop);
        // A loop added later picks up the current play state.
        loop.setPlay(play);
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean value) {
        // Repeated values are ignored, so onTick is never added twice. After dispose, the context
        // stays stopped.
        if (play == value || disposed) {
            return;
        }
        play = value;
        for (BrookSoundLoop loop : loops) {
            loop.setPlay(value);
        }
        if (value) {
            landscapeContext.ticker.onTick.add(onTick);
        } else {
            landscapeContext.ticker.onTick.remove(onTick);
        }
    }

    public void dispose() {
        // This must run before disposed is set, since setPlay does nothing after dispose. It stops
        // the loops and detaches onTick.
        setPlay(false);
        disposed = true;
        for (BrookSoundLoop loop : loops) {
            loop.dispose();
        }
        loops.clear();
        // Single sounds still pending are dropped.
        timerQueue.clear();
    }
}
