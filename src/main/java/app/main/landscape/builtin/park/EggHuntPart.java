/*
 * Attaches one egg actor to the rightWaterStones_mc group, placing it at fixed vector coordinates
 * inside that group and scaling it from the view's vector scale; doDetach removes nothing.
 */
package app.main.landscape.builtin.park;

import app.main.model.core.stage.context.LandscapeContext;
import app.main.model.core.stage.context.LandscapeContextHolder;

import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.effects.eggHunt.EggActor;
import yo.lib.gl.stage.landscape.LandscapePart;

public class EggHuntPart extends LandscapePart {

	@Override
	protected void doAttach() {
		LandscapeContextHolder landscapeContextHolder = this.context.landscapeContextHolder;
		float vectorScale = this.getVectorScale();
		DisplayObjectContainer stoneContainer = (DisplayObjectContainer)this.getContainer().getChildByNameOrNull("rightWaterStones_mc");
		LandscapeContext landscapeStageContext = landscapeContextHolder.getContext(4);
		EggActor egg = new EggActor(landscapeStageContext, this.getView());
		egg.setLandscapeVectorCoordinates(stoneContainer, 322, 865.95F);
		// The egg is drawn at 95% of the vector scale, e.g. a scale of 0.5 gives 0.475.
		float scale = vectorScale * 0.95F;
		egg.setScale(scale);
		egg.distance = 200;
		stoneContainer.addChild(egg);
	}

	@Override
	protected void doDetach() {
	}
}
