// Plain stand-in for the airplanes crossing the sky: shows the "airplane" symbol (PlaceholderPart)
// and keeps the height and distance ranges of the flights.
package yo.lib.gl.stage.landscape.parts.airplane;

import rs.lib.mp.Range;

import yo.lib.gl.stage.landscape.parts.PlaceholderPart;

public class AirplanesPart extends PlaceholderPart {
    public Range yRange = new Range(0f, 0f);
    public Range distanceRange = new Range(0f, 0f);

    public AirplanesPart() {
        super("airplanes", "airplane", null);
    }
}
