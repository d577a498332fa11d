// Plain stand-in for the town clock (hands following the local time): it shows its named symbol
// as it is drawn, at the distance it was given.
package yo.lib.gl.town.clock;

import yo.lib.gl.stage.landscape.LandscapePart;

public class ClockPart extends LandscapePart {
    public ClockPart(String name, float distance) {
        super(name, name);
        setDistance(distance);
    }
}
