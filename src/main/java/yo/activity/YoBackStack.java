/*
 * Main-thread back stack of named screen entries, kept in a list whose last element is the top.
 * pushItem skips an item equal to the current top. popItem removes the top and dispatches
 * changedSignal with a PopItemEvent that carries the new top. Entries compare by name, and
 * location entries also compare their location id.
 */
package yo.activity;

import java.util.LinkedList;
import java.util.List;

import rs.lib.mp.Logger;
import rs.lib.signal.Signal;
import core.lib.util.Util;

import rs.lib.mp.event.Event;
import rs.lib.mp.thread.ThreadCheck;

public class YoBackStack {
    private List<BackStackItem> items = new LinkedList<>();
    public Signal changedSignal = new Signal();

    /**
     * Entry identified by name; equality compares names, so two entries with the same name count
     * as the same screen.
     */
    public static class BackStackItem {
        public String name;

        public BackStackItem(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj == null) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            if (this.name.equals(((BackStackItem) obj).name)) {
                result = true;
            }
            return result;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Location entry named location; it equals only another location entry with the same location
     * id.
     */
    public static class LocationBackStackItem extends BackStackItem {
        public String locationId;

        public LocationBackStackItem(String locationId) {
            super("location");
            Util.assertNotNull(locationId, "locationId can't be null");
            this.locationId = locationId;
        }

        @Override
        public boolean equals(Object obj) {
            if (!super.equals(obj)) {
                return false;
            }
            if (!(obj instanceof LocationBackStackItem)) {
                return false;
            }
            return this.locationId.equals(((LocationBackStackItem) obj).locationId);
        }

        @Override
        public String toString() {
            return super.toString() + String.format(", location=%s", this.locationId);
        }
    }

    /**
     * Carries the item left on top after a pop, or null when the pop emptied the stack.
     */
    public static class PopItemEvent extends Event {
        public BackStackItem item;

        public PopItemEvent(BackStackItem item) {
            super(Event.Companion.getDefaultType());
            this.item = item;
        }
    }

    /**
     * Clearing does not dispatch changedSignal, so listeners are not notified.
     */
    public void clear() {
        ThreadCheck.assertMainThread();
        Logger.log("YoBackStack", "clear");
        this.items.clear();
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    public BackStackItem peekItem() {
        if (this.items.isEmpty()) {
            return null;
        }
        return this.items.get(this.items.size() - 1);
    }

    /**
     * Returns false without dispatching on an empty stack; otherwise it removes the top and
     * reports the newly exposed item.
     */
    public boolean popItem() {
        ThreadCheck.assertMainThread();
        Logger.logf("YoBackStack", "popItem: count=%d", this.items.size());
        if (this.items.isEmpty()) {
            return false;
        }
        this.items.remove(this.items.size() - 1);
        BackStackItem top = null;
        if (!this.items.isEmpty()) {
            top = this.items.get(this.items.size() - 1);
        }
        this.changedSignal.dispatch(new PopItemEvent(top));
        return true;
    }

    public void pushItem(BackStackItem item) {
        ThreadCheck.assertMainThread();
        int size = this.items.size();
        Logger.logf("YoBackStack", "putItem: %s", item);
        // Only the top is compared, so pushing location a twice keeps one entry, while pushing a,
        // b, a keeps three.
        if (this.items.isEmpty() || !this.items.get(this.items.size() - 1).equals(item)) {
            this.items.add(item);
        } else {
            return;
        }
        Logger.logf("YoBackStack", "putItem: items before %d, after %d", size, this.items.size());
    }

    /**
     * LinkedList.remove(0) throws IndexOutOfBoundsException on an empty list, so callers must
     * check isEmpty first; this removal does not dispatch changedSignal.
     */
    public void removeBottomItem() {
        Logger.log("YoBackStack", "removeBottomItem");
        this.items.remove(0);
    }
}
