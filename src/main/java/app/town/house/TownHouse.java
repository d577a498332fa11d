/*
 * Town house part at distance 310 with chimney smoke, two garlands and a clock. doAddRooms builds
 * its rooms and windows by name through the house's room factory. Room w14 gets two doors, an
 * entrance and a side door, kept in public fields.
 */
package app.town.house;

import rs.lib.mp.display.Point;

import yo.lib.gl.stage.landscape.parts.HouseSmokePart;
import yo.lib.gl.stage.landscape.parts.garland.GarlandPart;
import yo.lib.gl.town.clock.ClockPart;
import yo.lib.gl.town.house.Door;
import yo.lib.gl.town.house.Room;
import yo.lib.gl.town.house.RoomFactory;
import yo.lib.gl.town.house.SimpleHousePart;
import yo.lib.gl.town.house.window.SimpleWindow;

public class TownHouse extends SimpleHousePart {
    public Door entranceDoor;
    public Door sideDoor;

    public TownHouse(String name) {
        super(name, 310);

        // Places smoke at (228, 6) at the house's own distance, which the super call has set to
        // 310.
        HouseSmokePart.add(this, 228, 6, this.getDistance());

        GarlandPart garland1 = new GarlandPart("garlandStatic");
        garland1.setDistance(310);
        garland1.setStyle(2);
        this.add(garland1);
        GarlandPart garland2 = new GarlandPart("garland");
        garland2.setDistance(310);
        garland2.setStyle(4);
        garland2.frameFraction = 0.5f;
        this.add(garland2);

        ClockPart clock = new ClockPart("clock", 310);
        this.add(clock);
    }

    @Override
    protected void doAddRooms() {
        RoomFactory f = this.myHouse.getRoomFactory();
        // room is reassigned for each new room, and the window calls that follow go into the room
        // just created; e.g. w8 and w9 both go into w7, while w3 gets none.
        Room room = f.atticClassic("w1");
        room.addChild(new SimpleWindow(room, "w2"));
        room = f.atticClassic("w3");
        room = f.livingClassic("w4");
        room = f.livingClassic("w5");
        f.windowClassic(room, "w6");
        room = f.livingClassic("w7");
        f.windowClassic(room, "w8");
        f.windowClassic(room, "w9");
        room = f.livingClassic("w10");
        f.windowClassic(room, "w11");
        room = f.livingClassic("w12");
        f.windowClassic(room, "w13");
        room = f.livingClassic("w14");
        Door door = new Door(room, "door1");
        this.entranceDoor = door;
        door.openSoundName = "door_open-02";
        door.closeSoundName = "door_close-01";
        // Enter points are vector coordinates times the vector scale; with 0.5 the entrance is at
        // (276, 515) and the side door at (297, 515).
        door.enterScreenPoint = new Point(552 * this.getVectorScale(), 1030 * this.getVectorScale());
        door.enterRadius = 8;
        door.getController().setPivotAxis(Door.Controller.AXIS_RIGHT);
        room.addChild(door);
        door = new Door(room, "door2");
        this.sideDoor = door;
        door.openSoundName = "door_open-02";
        door.closeSoundName = "door_close-01";
        door.enterScreenPoint = new Point(594 * this.getVectorScale(), 1030 * this.getVectorScale());
        door.enterRadius = 4;
        // The side door has a smaller enter radius (4 against 8) and a 120 max angle; both doors
        // pivot on the right axis.
        door.getController().setMaxAngle(120);
        door.getController().setPivotAxis(Door.Controller.AXIS_RIGHT);
        room.addChild(door);
        room = f.livingClassic("w15");
        f.windowClassic(room, "w16");
    }
}
