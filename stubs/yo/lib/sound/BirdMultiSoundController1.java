// Plain stand-in for a landscape's birds sound: when and how it sounds is not known here, so it
// plays nothing.
package yo.lib.sound;

public class BirdMultiSoundController1 {
    public BirdMultiSoundController1(UniversalSoundContext context) {
    }

    public void update() {
    }
}
