/*
 * Fits the sky model to the landscape viewport, in model units. A viewport side of -1 means not
 * yet known, and layout then does nothing. A horizon level other than -1 is used as the sky
 * height. Layout also sets a density scale from screen DPI unless the scale is fixed. Shiner
 * occlusion is never reduced.
 */
package yo.lib.gl.stage.landscape;

import rs.lib.mp.Config;

import app.core.lib.view.stage.sky.model.SkyModel;

import rs.lib.mp.Platform;

import yo.lib.gl.stage.sky.ClassicSkyPart;

public final class SkyLandscapeView extends LandscapeView {
	public SkyLandscapeView(Landscape landscape) {
		super(landscape);
	}

	private final void layoutSky() {
		ClassicSkyPart skyPart = this.skyPart;
		if (skyPart == null) {
			throw new IllegalStateException("Required value was null.");
		}
		float viewportWidth = this.getLandscape().getViewportWidth();
		float viewportHeight = this.getLandscape().getViewportHeight();
		if (viewportWidth == -1.0F || viewportHeight == -1.0F) {
			return;
		}

		// A known horizon level replaces the viewport height
		float horizonLevel = this.getInfo().getManifest().getHorizonLevel();
		if (horizonLevel != -1.0F) {
			// The sky then ends at the horizon instead of filling the whole viewport height.
			viewportHeight = horizonLevel;
		}

		SkyModel model = skyPart.getSkyView().getModel();
		if (model == null) {
			throw new IllegalStateException("Required value was null.");
		}
		float unitSize = model.getUnitSize();
		model.setPosition(0.0F, 0.0F);
		// Viewport pixels turn into model units, e.g. 1080 wide with unit size 2 gives 540.
		float width = viewportWidth / unitSize;
		model.setSize(width, viewportHeight / unitSize);
		model.setHorizontalSize(width);
	}

	@Override
	protected void doLayout() {
		ClassicSkyPart skyPart = this.skyPart;
		if (skyPart == null) {
			throw new IllegalStateException("Required value was null.");
		}
		if (!Config.fixedScale) {
			SkyModel model = skyPart.getSkyView().getModel();
			// Example: 320 DPI gives 320 / 160 × 1.2 = 2.4.
			model.setDensityScale(Platform.getDpi() / 160.0F * 1.2F);
		}

		float viewportWidth = this.getLandscape().getViewportWidth();
		float viewportHeight = this.getLandscape().getViewportHeight();
		if (viewportWidth != -1.0F && viewportHeight != -1.0F) {
			// A hidden landscape still gets its density scale but skips the size layout.
			if (!this.getLandscape().isVisible()) {
				return;
			}

			this.layoutSky();
		}
	}

	@Override
	protected void doReflectTransform() {
		this.layoutSky();
	}

	@Override
	protected float doFindShinerOcclusion(float u, float v, float z) {
		// The sky has no shapes, so every point gets the full value 1.
		return 1.0F;
	}
}
