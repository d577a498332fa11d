package app.seasons.landscape;

import yo.lib.gl.stage.landscape.parts.SnowmanPart;

/** The holiday decorations ("decor"), drawn in place, on the pages of the seasons that have them. */
public final class HolidayDecorPart extends SnowmanPart {
    public HolidayDecorPart() {
        super("decor");
        // Uses the house's distance, so the decor stays in place beside it.
        setDistance(House.DISTANCE);
    }
}
