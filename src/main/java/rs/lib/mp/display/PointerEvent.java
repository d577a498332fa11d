package rs.lib.mp.display;

/**
 * A pointer (touch) event in stage coordinates. The type codes follow Android's MotionEvent
 * actions: 0 press, 1 release, 2 move. A handler sets consumed to stop the stage from offering
 * the event to the objects below.
 */
public class PointerEvent {
    public static final int DOWN = 0;
    public static final int UP = 1;
    public static final int MOVE = 2;

    private final int type;
    private final float x;
    private final float y;
    /**
     * Left writable so handlers can stop the event.
     */
    public boolean consumed;

    public PointerEvent(int type, float x, float y) {
        // Any other action code throws, so callers must drop or map it first.
        if (type != DOWN && type != UP && type != MOVE) {
            throw new IllegalArgumentException("unexpected pointer event type " + type);
        }
        this.type = type;
        this.x = x;
        this.y = y;
    }

    public int getType() {
        return type;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isDown() {
        return type == DOWN;
    }

    public boolean isMove() {
        return type == MOVE;
    }

    public boolean isUp() {
        return type == UP;
    }

    @Override
    public String toString() {
        // Only the three checked types can reach here.
        return "PointerEvent(" + (type == DOWN ? "down" : type == UP ? "up" : "move") + ", " + x + ", " + y + ")";
    }
}
