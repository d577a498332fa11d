package yo.lib.sound;

import rs.lib.mp.time.TimerQueue;
import rs.lib.sound.BrookSoundLoop;

import yo.lib.gl.stage.util.DynamicWindModel;

/**
 * The wind's loop: heard from 2 m/s, louder with the speed of the wind model (gusts included,
 * read again every second), 0.5 at 15 m/s and above.
 */
public class WindSoundController {
    public static final float MIN_SPEED = 2f;
    public static final float FULL_SPEED = 15f;
    private final UniversalSoundContext context;
    private final DynamicWindModel windModel;
    private final BrookSoundLoop loop;
    private TimerQueue.Timer timer;

    public WindSoundController(UniversalSoundContext context, DynamicWindModel windModel) {
        this.context = context;
        this.windModel = windModel;
        loop = new BrookSoundLoop(context.soundManager, "yolib/wind_loop_1.ogg");
        context.add(loop);
    }

    public BrookSoundLoop getLoop() {
        return loop;
    }

    public void update() {
        float speed = Math.abs(windModel.getSpeed());
        loop.setEnabled(speed >= MIN_SPEED);
        loop.setVolume(0.5f * Math.min(1f, speed / FULL_SPEED));
        if (timer == null || timer.isCancelled()) {
            timer = context.timerQueue.schedule(context.getTime() + 1000, () -> {
                timer = null;
                update();
                return kotlin.Unit.INSTANCE;
            });
        }
    }

    public void dispose() {
        if (timer != null) {
            context.timerQueue.cancel(timer);
            timer = null;
        }
        loop.dispose();
    }
}
