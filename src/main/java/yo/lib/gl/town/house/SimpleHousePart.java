package yo.lib.gl.town.house;

import lib.mp.core.gl.stage.landscape.WindState;

import yo.lib.gl.stage.landscape.LandscapePart;

/**
 * A house standing at a distance in a landscape. Its display object is the child of the parent's
 * container named like the part. Attached, it builds its {@link House}, lets the subclass add the
 * rooms (doAddRooms) and lights the house; light changes of the context light it again.
 */
public abstract class SimpleHousePart extends LandscapePart {
    public House myHouse;

    public SimpleHousePart(String name, float distance) {
        super(name, name);
        setDistance(distance);
    }

    @Override
    protected void doAttach() {
        myHouse = new House(this, getContainer());
        // Rooms come first, so the daylight pass below can tell their shapes from the house's own.
        doAddRooms();
        myHouse.updateLight();
    }

    @Override
    protected void doDetach() {
        myHouse = null;
    }

    @Override
    protected void doLandscapeContextChange(WindState delta) {
        // Relit on a full change or a light change only.
        if (delta.all || delta.light) {
            myHouse.updateLight();
        }
    }

    /** Adds the rooms, windows and doors through myHouse.getRoomFactory(). */
    protected abstract void doAddRooms();
}
