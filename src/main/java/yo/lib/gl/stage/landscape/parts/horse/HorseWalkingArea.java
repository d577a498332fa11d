package yo.lib.gl.stage.landscape.parts.horse;

/** A strip of ground where horses walk, in vector units: from leftBorder to rightBorder at y. */
public class HorseWalkingArea {
    public float leftBorder;
    public float rightBorder;
    public float y;
    /** Horses may come in and go out across the border on that side. */
    public boolean leftEntrance = true;
    public boolean rightEntrance = true;

    public boolean hasEntrance() {
        // An area without an entrance never gets a horse from WalkingHorsesPart.
        return leftEntrance || rightEntrance;
    }
}
