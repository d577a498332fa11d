package rs.lib.mp.display;

import java.util.ArrayList;
import java.util.List;

/**
 * A display object holding children; index 0 is drawn first (at the back).
 */
public class DisplayObjectContainer extends DisplayObject {
    private final ArrayList<DisplayObject> children = new ArrayList<>();

    /**
     * The live child list; change it only through the add/remove methods.
     */
    public List<DisplayObject> getChildren() {
        return children;
    }

    public DisplayObject getChildAt(int index) {
        return children.get(index);
    }

    /**
     * First direct child with this name, or null.
     */
    public DisplayObject getChildByNameOrNull(String name) {
        int i = getChildIndexByName(name);
        return i == -1 ? null : children.get(i);
    }

    /**
     * Index of the first direct child with this name, -1 when there is none.
     */
    public int getChildIndexByName(String name) {
        for (int i = 0; i < children.size(); i++) {
            // A null name throws NullPointerException; children without a name never match.
            if (name.equals(children.get(i).name)) return i;
        }
        return -1;
    }

    /**
     * Adds on top of the other children.
     */
    public DisplayObject addChild(DisplayObject child) {
        int n = children.size();
        // Moving a child keeps the size, so its top index is n - 1.
        return addChildAt(child, child.parent == this ? n - 1 : n);
    }

    /**
     * Inserts the child at index. A child of this container is only moved there (indexes as
     * before the move), without the removed/added hooks; a child of another container is first
     * removed from it.
     */
    public DisplayObject addChildAt(DisplayObject child, int index) {
        if (child == this) throw new IllegalArgumentException("a container can't contain itself");
        // Refusing any ancestor keeps the tree free of cycles.
        for (DisplayObject p = this.parent; p != null; p = p.parent) {
            if (p == child) throw new IllegalArgumentException("a container can't contain its ancestor");
        }
        if (child.parent == this) {
            int current = children.indexOf(child);
            // A move has no new slot, so the index must be below size.
            if (index < 0 || index >= children.size()) {
                throw new IndexOutOfBoundsException("index " + index + ", size " + children.size());
            }
            if (current != index) {
                children.remove(current);
                children.add(index, child);
            }
            return child;
        }
        if (index < 0 || index > children.size()) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + children.size());
        }
        if (child.parent != null) {
            // The old parent's hooks run before this container's added hook.
            child.parent.removeChild(child);
        }
        children.add(index, child);
        child.parent = this;
        child.added();
        Stage stage = getStage();
        // doAdded may have moved or removed the child, so its parent is checked again; a child
        // already on a stage is not added twice.
        if (stage != null && child.parent == this && child.getStage() == null) {
            child.setStageTree(stage);
        }
        return child;
    }

    /**
     * Removes a direct child; returns it, or null when it is not a child of this container.
     */
    public DisplayObject removeChild(DisplayObject child) {
        int index = children.indexOf(child);
        if (index == -1) return null;
        children.remove(index);
        // parent is already null when doStageRemoved runs, and doRemoved runs last.
        child.parent = null;
        if (child.getStage() != null) {
            child.setStageTree(null);
        }
        child.removed();
        return child;
    }

    public void removeChildren() {
        while (!children.isEmpty()) {
            // Removing from the end keeps the remaining indexes unchanged.
            removeChild(children.get(children.size() - 1));
        }
    }

    @Override
    void doDisposeChildren() {
        while (!children.isEmpty()) {
            DisplayObject child = children.get(children.size() - 1);
            child.dispose();
            // dispose() removes it; a subclass overriding dispose() might not
            if (!children.isEmpty() && children.get(children.size() - 1) == child) {
                removeChild(child);
            }
        }
    }

    /**
     * The container joins the stage before its children and leaves it after them.
     */
    @Override
    void setStageTree(Stage value) {
        if (value != null) {
            super.setStageTree(value);
            // A copy, because hooks may change the list; each child is checked to still be here
            // and the container still on a stage.
            for (DisplayObject child : new ArrayList<>(children)) {
                if (child.parent == this && child.getStage() == null && getStage() != null) {
                    child.setStageTree(value);
                }
            }
        } else {
            // Children leave first, while this container still reports its stage.
            for (DisplayObject child : new ArrayList<>(children)) {
                if (child.parent == this && child.getStage() != null) {
                    child.setStageTree(null);
                }
            }
            super.setStageTree(null);
        }
    }
}
