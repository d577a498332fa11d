/*
 * Keeps a bounded set of live particles and fades out the ones pushed past the limit. When adding
 * a particle goes over maxParticleCount, the oldest live particle moves to a dissolving list. A
 * ticker listener lowers that list's alpha each frame, then takes each fully faded particle off
 * its parent and drops its emptied "particleContainer". Each distinct parent container is lit once
 * when first seen, and lit again when the context reports a light or full change. The tick
 * listener is registered only while particles are dissolving.
 */
package yo.lib.gl.stage.landscape;

import java.util.ArrayList;

import rs.lib.mp.Logger;

import lib.mp.core.gl.stage.landscape.WindState;

import rs.lib.mp.color.ColorTransform;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.ValueEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class ParticleManager {
	/**
	 * Held in a field so that dispose can remove this same listener instance from onChange.
	 */
	private final EventListener<Event> onLandscapeContextChange = event -> this.onContextChange(event);

	public static final String PARTICLE_CONTAINER_NAME = "particleContainer";
	/**
	 * Scratch buffer reused for every container: findColorTransform fills it, then it is handed to
	 * the container.
	 */
	private float[] colorTransform = ColorTransform.create();
	/**
	 * True while tick is registered on the ticker, so add never registers it twice and dispose
	 * knows whether to remove it.
	 */
	private boolean myTicking = false;
	/**
	 * Distinct parents of added particles; a parent is added and lit only the first time one of
	 * its particles is added.
	 */
	private ArrayList<DisplayObjectContainer> myContainers = new ArrayList<>();
	/**
	 * Live particles in insertion order, so index 0 is always the oldest.
	 */
	private ArrayList<DisplayObject> myParticles = new ArrayList<>();
	private ArrayList<DisplayObject> myDissolvingParticles = new ArrayList<>();
	/**
	 * Alpha lost per unit of ticker delta; with 0.001 and a delta of 16, alpha drops 0.016 per
	 * tick, so a particle at alpha 1 is gone after about 63 ticks.
	 */
	public float alphaSpeed = 0.001F;
	public int maxParticleCount = 50;
	private LandscapeView myLandscapeView;

	public ParticleManager(LandscapeView landscapeView) {
		this.myLandscapeView = landscapeView;
		landscapeView.getContext().onChange.add(this.onLandscapeContextChange);
	}

	private void onContextChange(Event event) {
		WindState delta = (WindState)((ValueEvent)event).value;
		// Only light or full context changes relight containers; other changes are ignored.
		if (delta.light || delta.all) {
			this.updateLight();
		}

	}

	private void updateContainerLight(DisplayObject container) {
		float z = container.getPseudoZ();
		// Depth as a fraction of the projector's maxZ, e.g. pseudo-Z 500 with maxZ 1000 gives 0.5,
		// which picks the color transform for that depth.
		float relativeZ = z / this.myLandscapeView.projector.maxZ;
		this.myLandscapeView.getContext().findColorTransform(this.colorTransform, relativeZ);
		container.setColorTransform(this.colorTransform);
	}

	private void updateLight() {
		int count = this.myContainers.size();

		for(int i = 0; i < count; ++i) {
			DisplayObject container = this.myContainers.get(i);
			this.updateContainerLight(container);
		}

	}

	/**
	 * The particle must already have a parent, since that parent is read here to track and light
	 * its container.
	 */
	public void add(DisplayObject particle) {
		this.myParticles.add(particle);
		DisplayObjectContainer container = particle.parent;
		int index = this.myContainers.indexOf(container);
		if (index == -1) {
			this.myContainers.add(container);
			this.updateContainerLight(container);
		}

		// The oldest particle over the limit starts fading out
		if (this.myParticles.size() > this.maxParticleCount) {
			// Only one particle is retired per add, so the live list settles back at exactly
			// maxParticleCount.
			DisplayObject oldest = this.myParticles.remove(0);
			this.myDissolvingParticles.add(oldest);
			if (!this.myTicking) {
				this.myLandscapeView.getContext().ticker.onTick.add(this.tick);
				this.myTicking = true;
			}
		}

	}

	private EventListener<Event> tick = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// Elapsed time since the last tick, which scales the fade so its speed follows time
			// rather than frame count.
			float dt = ParticleManager.this.myLandscapeView.getContext().ticker.delta;
			int myDissolvingParticlesLength = ParticleManager.this.myDissolvingParticles.size();

			for(int i = 0; i < myDissolvingParticlesLength; ++i) {
				DisplayObject particle = ParticleManager.this.myDissolvingParticles.get(i);
				float alpha = particle.getAlpha();
				alpha -= ParticleManager.this.alphaSpeed * dt;
				if (alpha <= 0.0F) {
					alpha = 0.0F;
					// Removing at i and then decrementing both i and the length keeps the loop on
					// the element that shifted into slot i.
					ParticleManager.this.myDissolvingParticles.remove(i);
					--i;
					--myDissolvingParticlesLength;
					DisplayObjectContainer container = particle.parent;
					if (container != null) {
						container.removeChild(particle);
						if (container.getChildren().size() == 0) {
							// Only containers with this name are detached from their own parent
							// and forgotten once empty; other parents stay.
							if (container.name == PARTICLE_CONTAINER_NAME) {
								int containerIndex = ParticleManager.this.myContainers.indexOf(container);
								if (containerIndex == -1) {
									Logger.log("container not found");
								}

								container.parent.removeChild(container);
								ParticleManager.this.myContainers.remove(containerIndex);
							}
						}
					}
				}

				particle.setAlpha(alpha);
			}

			// With nothing left to fade, the listener unregisters itself until add retires another
			// particle.
			if (ParticleManager.this.myDissolvingParticles.size() == 0) {
				ParticleManager.this.myLandscapeView.getContext().ticker.onTick.remove(ParticleManager.this.tick);
				ParticleManager.this.myTicking = false;
			}

		}
	};

	/**
	 * Detaches every live and dissolving particle from its parent and empties both lists; the
	 * container list and any tick registration are left as they are.
	 */
	public void clean() {
		int count = this.myParticles.size();

		int i;
		DisplayObjectContainer parent;
		DisplayObject particle;
		for(i = 0; i < count; ++i) {
			particle = this.myParticles.get(i);
			parent = particle.parent;
			if (parent != null) {
				parent.removeChild(particle);
				Logger.log("particle, removed, p=" + particle.name);
			} else {
				Logger.log("particle, no parent, p=" + particle.name);
			}
		}

		this.myParticles.clear();
		count = this.myDissolvingParticles.size();

		for(i = 0; i < count; ++i) {
			particle = this.myDissolvingParticles.get(i);
			parent = particle.parent;
			if (parent != null) {
				parent.removeChild(particle);
			}
		}

		this.myDissolvingParticles.clear();
	}

	public void dispose() {
		this.myLandscapeView.getContext().onChange.remove(this.onLandscapeContextChange);
		if (this.myTicking) {
			this.myLandscapeView.getContext().ticker.onTick.remove(this.tick);
			this.myTicking = false;
		}

		this.myLandscapeView = null;
		// Runs after the view reference is cleared, which works because clean only touches
		// particles and their parents.
		this.clean();
		this.myParticles = null;
		this.myDissolvingParticles = null;
		this.myContainers = null;
	}
}
