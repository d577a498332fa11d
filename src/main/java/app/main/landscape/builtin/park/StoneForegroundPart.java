/*
 * Groups the near foreground: left and right ground parts at parallax 200 and 260 with snow in
 * winter, plus four named stones whose heights come from a table indexed from 1.
 */
package app.main.landscape.builtin.park;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.AirCoveredPart;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

public class StoneForegroundPart extends LandscapePart {
	private static final float[] stoneHeights = new float[]{10, 30, 20, 20, 30, 30, 30, 10, 30};

	public StoneForegroundPart() {
		AirCoveredPart foreLeft = new AirCoveredPart("leftForeground_mc", 10, 400);
		foreLeft.setParallaxDistance(200);
		add(foreLeft);
		foreLeft.snowInWinter = true;

		AirCoveredPart foreRight = new AirCoveredPart("rightForeground_mc", 10, 400);
		foreRight.setParallaxDistance(260);
		foreRight.snowInWinter = true;
		add(foreRight);

		// stones
		addStoneObject(3, 200);
		addStoneObject(4, 200);
		addStoneObject(5, 260);
		addStoneObject(8, 260);
	}

	private void addStoneObject(int index, float parallax) {
		// index is 1-based, so stone 3 reads stoneHeights[2] = 20 and is named stone3_mc; an index
		// of 0 or above 9 throws.
		float height = stoneHeights[index - 1];
		String name = "stone" + index + "_mc";
		LandscapePart part = new StaticObjectPart(name, height);
		part.setParallaxDistance(parallax);
		add(part);
	}
}
