package yo.lib.gl.town.house;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.display.DisplayObject;

/**
 * A room of a house: the windows and doors that show its light. Its lamp is switched by the house
 * ({@link House#updateLight()}).
 */
public class Room {
    public final House house;
    public final String name;
    private final ArrayList<Child> children = new ArrayList<>();
    private boolean lightOn;

    public Room(House house, String name) {
        this.house = house;
        this.name = name;
        // Registering here means no Room exists outside its house's list.
        house.addRoom(this);
    }

    public void addChild(Child child) {
        // A child has to be built for this room. Adding it to another room throws.
        if (child.room != this) {
            throw new IllegalArgumentException(child.name + " belongs to room " + child.room.name);
        }
        children.add(child);
        // Lit at once, so a child added to an already lit house matches its room's lamp.
        child.updateLight();
    }

    public List<Child> getChildren() {
        return children;
    }

    public boolean isLightOn() {
        return lightOn;
    }

    public void setLightOn(boolean value) {
        lightOn = value;
        // Relights even when the value is unchanged, since House.updateLight calls this on every
        // light change.
        updateLight();
    }

    void updateLight() {
        for (Child child : children) {
            child.updateLight();
        }
    }

    /** A window or door of a room: the house's shape of that name. */
    public abstract static class Child {
        public final Room room;
        public final String name;
        public final DisplayObject dob;
        protected final float[] ct = new float[8];

        protected Child(Room room, String name) {
            this.room = room;
            this.name = name;
            // Throws IllegalStateException when the house has no shape of this name.
            dob = room.house.requireChild(name);
        }

        public abstract void updateLight();
    }
}
