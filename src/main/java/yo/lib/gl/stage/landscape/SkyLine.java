/*
 * Holds a polyline of points. isCovered reports whether a target's y is greater than the line's
 * interpolated y at the target's x. Points need ascending x for this test; a target outside every
 * segment's x range is not covered.
 */
package yo.lib.gl.stage.landscape;

import rs.lib.mp.display.Point;

public final class SkyLine {
	private final Point[] points;

	public SkyLine(Point[] points) {
		this.points = points;
	}

	public final Point[] getPoints() {
		return this.points;
	}

	public final boolean isCovered(Point target) {
		Point previous = null;
		int length = this.points.length;

		for (int i = 0; i < length; ++i) {
			Point current = this.points[i];
			// Interpolate the line height at the target's x
			if (previous != null && target.x >= previous.x && target.x <= current.x) {
				// E.g. segment (0,10)–(10,30), target x 5: y = 10 + 5 × 20 / 10 = 20, so target y
				// 25 counts as covered.
				float y = previous.y + (target.x - previous.x) * (current.y - previous.y) / (current.x - previous.x);
				if (target.y > y) {
					return true;
				}
			}

			previous = current;
		}

		return false;
	}
}
