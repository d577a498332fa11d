package yo.lib.gl.town.house;

import java.util.ArrayList;
import java.util.List;

import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

/**
 * The rooms of a house part and their lights. Every shape of the house that belongs to no room
 * takes the daylight of the house's distance; the rooms are lit while the context's lamps are on.
 */
public class House {
    public final SimpleHousePart part;
    public final DisplayObjectContainer container;
    private final RoomFactory roomFactory = new RoomFactory(this);
    private final ArrayList<Room> rooms = new ArrayList<>();
    /**
     * One buffer is reused for each light pass over the house's own shapes.
     */
    private final float[] ct = new float[8];

    public House(SimpleHousePart part, DisplayObjectContainer container) {
        this.part = part;
        this.container = container;
    }

    public RoomFactory getRoomFactory() {
        return roomFactory;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    /**
     * Package-private. Room's constructor calls it, so every Room is listed in its house.
     */
    void addRoom(Room room) {
        rooms.add(room);
    }

    /** The shape of the house with this name; a house without it can't hold the room part. */
    DisplayObject requireChild(String name) {
        // Reached from Room.Child's constructor, so a missing shape fails when the window or door
        // is made.
        DisplayObject dob = container.getChildByNameOrNull(name);
        if (dob == null) {
            throw new IllegalStateException("\"" + name + "\" not found in house " + part.name);
        }
        return dob;
    }

    public WindContext getContext() {
        return part.getContext();
    }

    public void updateLight() {
        WindContext context = getContext();
        context.computeLight(ct, part.getDistance(), false);
        // Room shapes are skipped so the daylight pass doesn't overwrite the light their windows
        // and doors set. The check scans every room child for each shape.
        for (DisplayObject dob : container.getChildren()) {
            if (!isRoomPart(dob)) {
                dob.setColorTransform(ct);
            }
        }
        for (Room room : rooms) {
            // Every room follows the context's one lamp state and relights its children, after the
            // daylight pass.
            room.setLightOn(context.lightModel.isLightOn());
        }
    }

    private boolean isRoomPart(DisplayObject dob) {
        for (Room room : rooms) {
            for (Room.Child child : room.getChildren()) {
                if (child.dob == dob) return true;
            }
        }
        return false;
    }
}
