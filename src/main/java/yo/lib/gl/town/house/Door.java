package yo.lib.gl.town.house;

import rs.lib.mp.display.Point;

/**
 * A door of a room, with the sounds it opens and closes with and its hinge (its controller).
 * People going in walk to enterScreenPoint and are in once within enterRadius of it.
 */
public class Door extends Room.Child {
    public String openSoundName;
    public String closeSoundName;
    public Point enterScreenPoint;
    public float enterRadius;
    private final Controller controller = new Controller();

    public Door(Room room, String name) {
        super(room, name);
    }

    public Controller getController() {
        return controller;
    }

    /** The leaf is a plain wall shape: it takes the daylight of the house's distance. */
    @Override
    public void updateLight() {
        // The leaf always gets the unlit light (false), whatever the room's lamp.
        room.house.getContext().computeLight(ct, room.house.part.getDistance(), false);
        dob.setColorTransform(ct);
    }

    /** The hinge: pivot axis 1 is the left edge, 2 the right one; the leaf opens maxAngle degrees at most. */
    public static final class Controller {
        public static final int AXIS_LEFT = 1;
        public static final int AXIS_RIGHT = 2;

        private int pivotAxis = AXIS_LEFT;
        private float maxAngle = 90f;

        public int getPivotAxis() {
            return pivotAxis;
        }

        public void setPivotAxis(int value) {
            // Only AXIS_LEFT or AXIS_RIGHT are accepted. Any other value throws and leaves the
            // axis as it was.
            if (value != AXIS_LEFT && value != AXIS_RIGHT) {
                throw new IllegalArgumentException("pivot axis " + value);
            }
            pivotAxis = value;
        }

        public float getMaxAngle() {
            return maxAngle;
        }

        public void setMaxAngle(float value) {
            maxAngle = value;
        }
    }
}
