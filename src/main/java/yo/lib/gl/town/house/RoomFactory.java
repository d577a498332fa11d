package yo.lib.gl.town.house;

import yo.lib.gl.town.house.window.SimpleWindow;

/** Makes the usual rooms of a house, each with its first window named like the room. */
public class RoomFactory {
    private final House house;

    public RoomFactory(House house) {
        this.house = house;
    }

    public Room atticClassic(String name) {
        // The attic and living kinds build the same room, one window named like it.
        return room(name);
    }

    public Room livingClassic(String name) {
        return room(name);
    }

    /** Adds a window with the classic warm lamp light to the room. */
    public SimpleWindow windowClassic(Room room, String name) {
        SimpleWindow window = new SimpleWindow(room, name);
        room.addChild(window);
        return window;
    }

    private Room room(String name) {
        Room room = new Room(house, name);
        // The first window has the room's name, so the house needs a shape named like the room.
        windowClassic(room, name);
        return room;
    }
}
