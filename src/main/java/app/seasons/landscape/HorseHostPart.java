package app.seasons.landscape;

import yo.lib.gl.stage.landscape.parts.horse.HorseWalkingArea;
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsesPart;

/** The horses of the holiday meadow: one area across the whole picture, open on both sides. */
public final class HorseHostPart extends WalkingHorsesPart {
    public HorseHostPart(String name) {
        super("horse_mc", null);
        this.name = name;
        HorseWalkingArea meadow = new HorseWalkingArea();
        // Borders 0 to 1000 span the picture; the horses walk along y 870.
        meadow.leftBorder = 0f;
        meadow.rightBorder = 1000f;
        meadow.y = 870f;
        areas.add(meadow);
    }
}
