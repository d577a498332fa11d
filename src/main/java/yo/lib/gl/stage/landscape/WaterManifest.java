package yo.lib.gl.stage.landscape;

import kotlinx.serialization.json.JsonObject;

import rs.lib.mp.display.Rectangle;
import rs.lib.mp.json.JsonUtils;

/**
 * The water of a landscape view as its author set it: the area of the photo that is water
 * ("maskRect": "x, y, width, height", photo pixels). The user's own mask is in {@link WaterInfo}.
 */
public final class WaterManifest {
    private Rectangle maskRect;

    public Rectangle getMaskRect() {
        return maskRect;
    }

    /** A maskRect that is not "x, y, width, height" throws IllegalArgumentException. */
    public void readJson(JsonObject json) {
        String text = JsonUtils.INSTANCE.getString(json, "maskRect");
        // Cleared first, so a missing key leaves null rather than the previous rectangle.
        maskRect = null;
        if (text == null) {
            return;
        }
        kotlin.text.MatchResult match = WaterInfoKt.RECT_REGEXP.matchEntire(text);
        if (match == null) {
            throw new IllegalArgumentException("water maskRect unexpected: \"" + text + "\"");
        }
        java.util.List<String> g = match.getGroupValues();
        // Group 0 is the whole match. For "10,20,300,40" this gives x 10, y 20, width 300, height
        // 40.
        maskRect = new Rectangle(Float.parseFloat(g.get(1)), Float.parseFloat(g.get(2)),
                Float.parseFloat(g.get(3)), Float.parseFloat(g.get(4)));
    }
}
