// Plain stand-in for a landscape's wind sound: its loop plays while the landscape plays; how loud
// the wind sounds is not known here.
package yo.lib.sound;

import rs.lib.sound.BrookSoundLoop;

import yo.lib.gl.stage.util.DynamicWindModel;

public class WindSoundController {
    private final BrookSoundLoop loop;

    public WindSoundController(UniversalSoundContext context, DynamicWindModel windModel) {
        loop = new BrookSoundLoop(context.soundManager, "yolib/wind_loop_1.ogg");
        context.add(loop);
    }

    public void update() {
    }

    public void dispose() {
        loop.dispose();
    }
}
