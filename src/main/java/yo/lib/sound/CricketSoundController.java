package yo.lib.sound;

import rs.lib.sound.BrookSoundLoop;

/**
 * Crickets: their loop plays from 15 °C at night, and in the day from 22 °C at half the volume.
 */
public class CricketSoundController {
    private final UniversalSoundContext context;
    private final BrookSoundLoop loop;

    public CricketSoundController(UniversalSoundContext context) {
        this.context = context;
        loop = new BrookSoundLoop(context.soundManager, "yolib/crickets_loop_1.ogg");
        context.add(loop);
    }

    public BrookSoundLoop getLoop() {
        return loop;
    }

    public void update() {
        loop.setEnabled(context.tem >= (context.isNight ? 15f : 22f));
        loop.setVolume(context.isNight ? 0.4f : 0.2f);
    }
}
