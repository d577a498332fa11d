// Plain stand-in for a landscape's pond sound: when and how it sounds is not known here, so it
// plays nothing.
package yo.lib.sound;

public class PondSoundController {
    public PondSoundController(UniversalSoundContext context) {
    }

    public void update() {
    }
}
