package yo.lib.sound;

import rs.lib.sound.BrookSoundLoop;

/** Frogs of the pond: their loop plays at night when it is warmer than 12 °C. */
public class PondSoundController {
    private final UniversalSoundContext context;
    private final BrookSoundLoop loop;

    public PondSoundController(UniversalSoundContext context) {
        this.context = context;
        loop = new BrookSoundLoop(context.soundManager, "yolib/frogs_loop_1.ogg");
        loop.setVolume(0.3f);
        context.add(loop);
    }

    public BrookSoundLoop getLoop() {
        return loop;
    }

    public void update() {
        loop.setEnabled(context.isNight && context.tem > 12f);
    }
}
