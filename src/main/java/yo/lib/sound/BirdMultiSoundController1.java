package yo.lib.sound;

import kotlin.Unit;
import kotlin.random.Random;

import rs.lib.mp.time.TimerQueue;

/**
 * Birds singing by day: while it is not night, not below -5 °C and the wind is under 10 m/s,
 * one of the bird calls sounds every 2 to 8 s at a random pan.
 */
public class BirdMultiSoundController1 {
    public static final String[] CALLS = {"yolib/bird_1.ogg", "yolib/bird_2.ogg", "yolib/bird_3.ogg"};
    private final UniversalSoundContext context;
    private TimerQueue.Timer timer;

    public BirdMultiSoundController1(UniversalSoundContext context) {
        this.context = context;
    }

    public boolean isSinging() {
        return !context.isNight && !(context.tem < -5f) && context.windSpeed < 10f;
    }

    public void update() {
        if (isSinging() && timer == null) {
            timer = context.timerQueue.schedule(context.getTime() + 2000 + Random.Default.nextInt(6000), () -> {
                timer = null;
                if (isSinging()) {
                    context.soundManager.play(CALLS[Random.Default.nextInt(CALLS.length)], 0.3f,
                            Random.Default.nextFloat() * 2f - 1f);
                    update();
                }
                return Unit.INSTANCE;
            });
        }
    }
}
