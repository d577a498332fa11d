/*
 * Drives the holiday meadow's ambient sounds from a wind context. The constructor builds one
 * UniversalSoundContext over the context's sound manager and shares it with the wind, bird and
 * cricket controllers. start subscribes to the context's onChange and runs update once at once.
 * After that, every change refreshes the sound context from the landscape context and then updates
 * the three controllers. setPlay switches playback on the shared sound context, and dispose
 * unsubscribes before releasing the wind controller and the sound context.
 */
package app.seasons.landscape;

import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.ValueEvent;

import yo.lib.gl.stage.util.DynamicWindModel;
import yo.lib.sound.BirdMultiSoundController1;
import yo.lib.sound.CricketSoundController;
import yo.lib.sound.UniversalSoundContext;
import yo.lib.sound.WindSoundController;

/** The holiday meadow's wind, birds and crickets, updated on every context change. */
public final class SoundController {
    private final WindContext context;
    private final UniversalSoundContext soundContext;
    private final WindSoundController windSound;
    private final BirdMultiSoundController1 birdSound;
    private final CricketSoundController cricketSound;
    /**
     * The listener is kept in a field so that dispose removes the same instance that start added.
     */
    private final EventListener<ValueEvent> onChange = e -> update();

    public SoundController(WindContext context, DynamicWindModel windModel) {
        this.context = context;
        soundContext = new UniversalSoundContext(context.soundManager, context);
        windSound = new WindSoundController(soundContext, windModel);
        birdSound = new BirdMultiSoundController1(soundContext);
        cricketSound = new CricketSoundController(soundContext);
    }

    public UniversalSoundContext getSoundContext() {
        return soundContext;
    }

    public void setPlay(boolean value) {
        soundContext.setPlay(value);
    }

    public void start() {
        context.onChange.add(onChange);
        update();
    }

    /**
     * The sound context is read first so that the wind, bird and cricket controllers update from
     * fresh values.
     */
    private void update() {
        soundContext.readLandscapeContext();
        windSound.update();
        birdSound.update();
        cricketSound.update();
    }

    public void dispose() {
        context.onChange.remove(onChange);
        windSound.dispose();
        soundContext.dispose();
    }
}
