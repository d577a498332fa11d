/*
 * Drives the park's ambient sounds from the landscape context. The constructor builds one shared
 * sound context with its own timer queue, then wind, bird, pond and cricket controllers plus a
 * brook loop on channel 1. start subscribes to the context's change event and runs one update.
 * After that, each change carrying all, weather or a time value re-reads the context and updates
 * every sound. dispose unsubscribes and releases the wind controller and the sound context, so
 * start should come before dispose and nothing should be called after it.
 */
package app.main.landscape.builtin.park;

import lib.mp.core.gl.stage.landscape.WindContext;
import lib.mp.core.gl.stage.landscape.WindState;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.ValueEvent;
import rs.lib.mp.sound.SoundManager;
import rs.lib.mp.time.TimerQueue;

import rs.lib.sound.BrookSoundLoop;

import yo.lib.gl.stage.util.DynamicWindModel;
import yo.lib.sound.BirdMultiSoundController1;
import yo.lib.sound.CricketSoundController;
import yo.lib.sound.PondSoundController;
import yo.lib.sound.UniversalSoundContext;
import yo.lib.sound.WindSoundController;

public class LandscapeSoundController {
	private WindSoundController windSound;
	private BirdMultiSoundController1 birdSound;
	private PondSoundController pondSound;
	private CricketSoundController cricketSound;
	private WindContext landscapeContext;
	private UniversalSoundContext soundContext;
	private BrookSoundLoop brookSound;
	
	public LandscapeSoundController(WindContext context, DynamicWindModel windModel) {
		this.landscapeContext = context;
		SoundManager soundManager = context.soundManager;
		this.soundContext = new UniversalSoundContext(soundManager, context);
		this.soundContext.timerQueue = new TimerQueue();
		this.windSound = new WindSoundController(this.soundContext, windModel);
		this.birdSound = new BirdMultiSoundController1(this.soundContext);
		this.pondSound = new PondSoundController(this.soundContext);
		this.cricketSound = new CricketSoundController(this.soundContext);
		this.brookSound = new BrookSoundLoop(soundManager, "yolib/brook_loop_1.ogg");
		this.brookSound.channel = 1;
		this.soundContext.add(this.brookSound);
	}
	
	private void onContextChange(Event ev) {
		ValueEvent e = (ValueEvent) ev;
		WindState ws = (WindState) e.value;
		// Both branches do the same update; a change with none of all, weather or a time value is
		// ignored.
		if (ws.all || ws.weather) {
			this.updateSounds();
		} else if (ws.time != null) {
			this.updateSounds();
		}
	}
	
	private void updateSounds() {
		UniversalSoundContext context = this.soundContext;
		context.readLandscapeContext();
		this.windSound.update();
		// the brook is muted when it is freezing, unknown temperature keeps it playing
		float volume;
		// The threshold is -2: a known tem of -2 or lower gives NaN and disables the loop, while
		// tem -1.9 or NaN gives volume 1.
		if (!Float.isNaN(context.tem) && !(context.tem > -2.0F)) {
			volume = Float.NaN;
		} else {
			volume = 1.0F;
		}
		boolean enable = !Float.isNaN(volume);
		this.brookSound.setEnabled(enable);
		if (enable) {
			this.brookSound.setPitch(1.0F);
			// At full volume the brook plays at 1 × 0.2 × 4 = 0.8.
			this.brookSound.setVolume(volume * 0.2F * 4.0F);
		}
		
		this.birdSound.update();
		this.pondSound.update();
		this.cricketSound.update();
	}
	
	public void dispose() {
		this.landscapeContext.onChange.remove(this.contextChangeListener);
		this.windSound.dispose();
		this.windSound = null;
		this.soundContext.dispose();
		this.soundContext = null;
	}
	
	public void setPlay(boolean play) {
		this.soundContext.setPlay(play);
	}
	
	public void start() {
		this.landscapeContext.onChange.add(this.contextChangeListener);
		this.updateSounds();
	}
	
	/**
	 * Kept in a field so the same listener instance that start adds is the one dispose removes.
	 */
	private EventListener<Event> contextChangeListener = event -> {
		this.onContextChange(event);
	};
}
