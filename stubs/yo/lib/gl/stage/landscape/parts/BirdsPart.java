// Plain stand-in for the flying birds effect: shows its symbol (PlaceholderPart) and keeps the
// bird type and the flight height.
package yo.lib.gl.stage.landscape.parts;

public class BirdsPart extends PlaceholderPart {
    public String birdType = "default";
    private float vectorHeight = Float.NaN;

    public BirdsPart(float distance, String symbol, String behindName) {
        super("birds", symbol, behindName);
        setDistance(distance);
    }

    public float getVectorHeight() {
        return vectorHeight;
    }

    public void setVectorHeight(float value) {
        vectorHeight = value;
    }
}
