package yo.lib.gl.town.house;

import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayUtils;
import rs.lib.mp.display.Point;
import rs.lib.mp.display.Rectangle;
import rs.lib.mp.sound.SoundManager;

/**
 * A door of a room: a leaf that swings on its hinge (its controller) with an open and a close
 * sound. People going in walk to enterScreenPoint and are in once within enterRadius of it.
 */
public class Door extends Room.Child {
    public static final float SOUND_VOLUME = 0.5f;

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

    public boolean isOpen() {
        return controller.angle > 0f;
    }

    public void open() {
        if (isOpen()) return;
        playSound(openSoundName);
        controller.setAngle(controller.maxAngle);
    }

    public void close() {
        if (!isOpen()) return;
        controller.setAngle(0f);
        playSound(closeSoundName);
    }

    private void playSound(String soundName) {
        SoundManager player = room.house.getContext().getSoundPlayer();
        if (player == null || soundName == null) return;
        float width = room.house.part.getView().getWidth();
        float pan = enterScreenPoint == null || width <= 0f ? 0f : enterScreenPoint.x / width * 2f - 1f;
        player.play(soundName, SOUND_VOLUME, pan);
    }

    /** The leaf is a plain wall shape: it takes the daylight of the house's distance. */
    @Override
    public void updateLight() {
        WindContext context = room.house.getContext();
        context.computeLight(ct, room.house.part.getDistance(), false);
        dob.setColorTransform(ct);
    }

    /**
     * Swings the leaf about its hinge: pivot axis 1 is the left edge, 2 the right one. Open by
     * angle degrees (at most maxAngle), the leaf shows cos(angle) of its width.
     */
    public final class Controller {
        public static final int AXIS_LEFT = 1;
        public static final int AXIS_RIGHT = 2;

        private int pivotAxis = AXIS_LEFT;
        private float maxAngle = 90f;
        private float angle;
        private Rectangle bounds;
        private float baseX;
        private float baseScaleX;

        public int getPivotAxis() {
            return pivotAxis;
        }

        public void setPivotAxis(int value) {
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

        public float getAngle() {
            return angle;
        }

        public void setAngle(float value) {
            angle = Math.max(0f, Math.min(maxAngle, value));
            DisplayObject leaf = dob;
            if (bounds == null) {
                bounds = DisplayUtils.measureBounds(leaf);
                if (bounds == null) return;
                baseX = leaf.getX() - leaf.getPivotX() * leaf.getScaleX();
                baseScaleX = leaf.getScaleX();
            }
            float hinge = pivotAxis == AXIS_RIGHT ? bounds.getX() + bounds.getWidth() : bounds.getX();
            leaf.setPivotX(hinge);
            leaf.setX(baseX + hinge * baseScaleX);
            leaf.setScaleX(baseScaleX * (float) Math.cos(Math.toRadians(angle)));
        }
    }
}
