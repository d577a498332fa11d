/*
 * Adds a SunGlowBox built on this part's view to the part's container on attach, and disposes it
 * on detach.
 */
package yo.lib.gl.stage.landscape;

import yo.lib.gl.stage.sky.space.SunGlowBox;

public final class SunGlowBoxPart extends LandscapePart {
	private SunGlowBox box;

	public SunGlowBoxPart() {
		super();
	}

	@Override
	protected void doAttach() {
		SunGlowBox box = new SunGlowBox(this.getView());
		this.getContainer().addChild(box);
		this.box = box;

	}

	@Override
	protected void doDetach() {
		// The box exists only once doAttach has run, so detach must follow an attach.
		this.box.dispose();
	}
}
