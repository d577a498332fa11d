/*
 * Builds a landscape that shows only sky. It creates its own info under the fixed ID, with a
 * manifest named "Sky". It initialises itself with the given context and, in doInit, sets a
 * SkyLandscapeView as its view.
 */
package yo.lib.gl.stage.landscape;

import lib.mp.core.gl.stage.landscape.WindContext;

public final class SkyLandscape extends Landscape {
	public static final Companion Companion = new Companion();
	private static final String NAME = "Sky";
	public static final String ID = "com.yowindow.sky";

	public SkyLandscape(WindContext context) {
		super();
		LandscapeInfo info = new LandscapeInfo(ID);
		LandscapeManifest manifest = new LandscapeManifest();
		manifest.setName(NAME);
		info.setManifest(manifest);
		this.name = "SkyLandscape";
		this.init(context, info);
		// The info is assigned to the field again after init.
		this.info = info;
	}

	@Override
	protected void doInit() {
		this.setView(new SkyLandscapeView(this));
	}

	@Override
	public String toString() {
		return "SkyLandscape";
	}

	public static final class Companion {
		private Companion() {
		}
	}
}
