package rs.lib.mp.display;

import java.util.ArrayList;

/**
 * Root of a display list. Objects added under it are "on stage". Pointer events given to
 * dispatchPointerEvent go to the top-most visible interactive object under the point; an object
 * that consumes a press keeps receiving the moves and the release of that press.
 */
public class Stage extends DisplayObjectContainer {
    private float width;
    private float height;
    private DisplayObject pressTarget;

    public Stage() {
        setStageTree(this);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns true when some object consumed the event.
     */
    public boolean dispatchPointerEvent(PointerEvent e) {
        DisplayObject target = pressTarget;
        if (target != null && !e.isDown()) {
            if (e.isUp()) pressTarget = null;
            if (target.getStage() == this && !target.isDisposed()) {
                target.motion(e);
                if (e.consumed) return true;
            }
        }
        DisplayObject hit = dispatchTo(this, e);
        if (hit != null && e.isDown()) {
            pressTarget = hit;
        }
        return hit != null;
    }

    /**
     * Offers the event to the container's children from the top down, each branch before its own
     * root; returns the object that consumed it.
     */
    private DisplayObject dispatchTo(DisplayObjectContainer container, PointerEvent e) {
        ArrayList<DisplayObject> children = new ArrayList<>(container.getChildren());
        for (int i = children.size() - 1; i >= 0; i--) {
            DisplayObject child = children.get(i);
            if (!child.isVisible() || child.getStage() != this) continue;
            if (child instanceof DisplayObjectContainer) {
                DisplayObject hit = dispatchTo((DisplayObjectContainer) child, e);
                if (hit != null) return hit;
            }
            if (child.isInteractive() && child.getStage() == this && child.hitTest(e.getX(), e.getY())) {
                child.motion(e);
                if (e.consumed) return child;
            }
        }
        return null;
    }
}
