package yo.lib.gl.stage.landscape.parts;

import java.util.List;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

/**
 * A static object reaching into the depth, such as a slope: its pieces are covered by the air
 * according to their height in the picture, the lowest at nearDistance and the highest at
 * farDistance meters.
 */
public class AirCoveredPart extends StaticObjectPart {
    private final float farDistance;

    public AirCoveredPart(String name, float nearDistance, float farDistance) {
        super(name, nearDistance);
        this.farDistance = farDistance;
    }

    @Override
    protected void updateLight() {
        super.updateLight();
        if (!(dob instanceof DisplayObjectContainer)) {
            return;
        }
        List<DisplayObject> pieces = ((DisplayObjectContainer) dob).getChildren();
        // Top is the smallest y and bottom the largest; with no pieces, neither loop runs.
        float top = Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (DisplayObject piece : pieces) {
            top = Math.min(top, piece.getY());
            bottom = Math.max(bottom, piece.getY());
        }
        for (DisplayObject piece : pieces) {
            // 0 at the top (far) .. 1 at the bottom (near)
            float t = bottom > top ? (piece.getY() - top) / (bottom - top) : 1f;
            getContext().computeLight(ct, farDistance + (getDistance() - farDistance) * t, false);
            piece.setColorTransform(ct);
        }
    }
}
