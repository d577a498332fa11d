package yo.lib.gl.town.house;

import yo.lib.gl.town.house.window.SimpleWindow;

/**
 * Makes the usual rooms of a house, each with its first window named like the room: attic rooms
 * are lit less often than living rooms.
 */
public class RoomFactory {
    public static final float ATTIC_LIGHT_CHANCE = 0.3f;
    public static final float LIVING_LIGHT_CHANCE = 0.6f;

    private final House house;

    public RoomFactory(House house) {
        this.house = house;
    }

    public Room atticClassic(String name) {
        return room(name, ATTIC_LIGHT_CHANCE);
    }

    public Room livingClassic(String name) {
        return room(name, LIVING_LIGHT_CHANCE);
    }

    /** Adds a window with the classic warm lamp light to the room. */
    public SimpleWindow windowClassic(Room room, String name) {
        SimpleWindow window = new SimpleWindow(room, name);
        room.addChild(window);
        return window;
    }

    private Room room(String name, float lightChance) {
        Room room = new Room(house, name);
        room.lightChance = lightChance;
        windowClassic(room, name);
        return room;
    }
}
