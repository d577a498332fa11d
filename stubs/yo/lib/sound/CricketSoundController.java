// Plain stand-in for a landscape's crickets sound: when and how it sounds is not known here, so it
// plays nothing.
package yo.lib.sound;

public class CricketSoundController {
    public CricketSoundController(UniversalSoundContext context) {
    }

    public void update() {
    }
}
