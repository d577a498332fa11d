/*
 * Holds the water mask rectangle of a landscape view, along with a water manifest. The rectangle
 * is stored in JSON under "maskRect" as text with x, y, width and height separated by commas.
 * readJson parses that text back through a regular expression. Every change of the mask
 * invalidates the owning view info, so dependent state can be rebuilt.
 */
package yo.lib.gl.stage.landscape;

import java.util.Map;

import kotlin.text.MatchResult;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import rs.lib.mp.display.Rectangle;
import rs.lib.mp.json.JsonUtil;

public final class WaterInfo {
	private Rectangle maskRect;
	private final LandscapeViewInfo landscapeViewInfo;
	public WaterManifest manifest;

	public WaterInfo(LandscapeViewInfo landscapeViewInfo) {
		super();
		this.landscapeViewInfo = landscapeViewInfo;
	}

	public final String formatRect(Rectangle rect) {
		// Gives x, y, width and height joined by comma and space; this text is what writeJson
		// stores.
		return rect.getX() + ", " + rect.getY() + ", " + rect.getWidth() + ", " + rect.getHeight();
	}

	public final LandscapeViewInfo getLandscapeViewInfo() {
		return this.landscapeViewInfo;
	}

	public final WaterManifest getManifest() {
		return this.manifest;
	}

	public final Rectangle getMaskRect() {
		return this.maskRect;
	}

	public final void invalidate() {
		this.landscapeViewInfo.invalidate();
	}

	/**
	 * Null text or text the expression doesn't fully match gives null. A passed rectangle is
	 * filled only on a match, so a failed parse leaves it as it was. Regex groups 1 to 4 are read
	 * in order as x, y, width and height.
	 */
	public final Rectangle parseRect(Rectangle rect, String text) {
		if (text == null) {
			return null;
		} else {
			Rectangle result;
			if (rect == null) {
				result = new Rectangle();
			} else {
				result = rect;
			}

			MatchResult match = WaterInfoKt.RECT_REGEXP.matchEntire(text);
			if (match == null) {
				return null;
			} else {
				result.setX(Float.parseFloat(match.getGroupValues().get(1)));
				result.setY(Float.parseFloat(match.getGroupValues().get(2)));
				result.setWidth(Float.parseFloat(match.getGroupValues().get(3)));
				result.setHeight(Float.parseFloat(match.getGroupValues().get(4)));
				return result;
			}
		}
	}

	public final void readJson(JsonObject node) {
		// A fresh rectangle is parsed each time; unparseable text clears the mask to null.
		this.setMaskRect(this.parseRect(null, JsonUtil.getString(node, "maskRect")));
	}

	public final void setManifest(WaterManifest manifest) {
		this.manifest = manifest;
	}

	public final void setMaskRect(Rectangle value) {
		this.maskRect = value;
		// Invalidation happens on every set, even when the value is unchanged or null.
		this.invalidate();
	}

	public final void writeJson(Map<String, JsonElement> map) {
		Rectangle maskRect = this.maskRect;
		// A null mask writes nothing, so the key is simply absent from the output.
		if (maskRect != null) {
			JsonUtil.putString(map, "maskRect", this.formatRect(maskRect));
		}
	}
}
