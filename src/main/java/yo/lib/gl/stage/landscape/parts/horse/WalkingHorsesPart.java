package yo.lib.gl.stage.landscape.parts.horse;

import java.util.ArrayList;

import kotlin.random.Random;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.SpriteTree;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;

/**
 * Horses walking in areas of the landscape. When attached, every area without a horse gets one
 * that enters through one of its entrances and browses. Horses are built from the season page's
 * horse symbol, drawn in the part's own container (put behind the page's child behindName when it has one) at
 * vectorScale * distanceScale, and lit at the part's distance.
 */
public class WalkingHorsesPart extends LandscapePart {
    /**
     * Areas must be filled in before attach; doAfterAttach reads them then.
     */
    public ArrayList<HorseWalkingArea> areas = new ArrayList<>();
    public float distanceScale = 1f;
    private final String horseSymbol;
    private final String behindName;

    public WalkingHorsesPart(String horseSymbol, String behindName) {
        super("horses");
        this.horseSymbol = horseSymbol;
        this.behindName = behindName;
    }

    public ArrayList<HorseWalkingArea> getAreas() {
        return areas;
    }

    /** A new horse part of the given skin for the area; the caller adds it. */
    public WalkingHorsePart createHorsePart(int skin, HorseWalkingArea area) {
        SpriteTreeSeasonBook book = SpriteTreeSeasonBook.of(this);
        SpriteTree tree = book == null ? null : book.getSpriteTree();
        // Throws when no book is above, its page is not loaded, or the page lacks the symbol.
        DisplayObject content = tree == null ? null : tree.createDisplayObject(horseSymbol);
        if (content == null) {
            throw new IllegalStateException("horse symbol " + horseSymbol + " not found");
        }
        return new WalkingHorsePart(this, content, skin, area);
    }

    @Override
    protected void doAttach() {
        DisplayObjectContainer parentContainer = getContainer();
        DisplayObjectContainer container = new DisplayObjectContainer();
        container.name = name;
        // Inserting at the index of behindName draws the container under that child; without
        // behindName, or if it is absent, the container goes on top.
        int index = behindName == null ? -1 : parentContainer.getChildIndexByName(behindName);
        if (index == -1) {
            parentContainer.addChild(container);
        } else {
            parentContainer.addChildAt(container, index);
        }
        dob = container;
    }

    @Override
    protected void doAfterAttach() {
        // Only areas without a horse get one, so a second attach keeps the existing horses.
        for (HorseWalkingArea area : areas) {
            if (area.hasEntrance() && findHorse(area) == null) {
                enter(area);
            }
        }
    }

    @Override
    public void detach() {
        // Read before super.detach, and disposed after the horses have detached from it.
        DisplayObject container = isAttached ? dob : null;
        super.detach();
        if (container != null) {
            container.dispose();
        }
    }

    private WalkingHorsePart findHorse(HorseWalkingArea area) {
        for (LandscapePart child : children) {
            if (child instanceof WalkingHorsePart && ((WalkingHorsePart) child).getArea() == area) {
                return (WalkingHorsePart) child;
            }
        }
        return null;
    }

    private void enter(HorseWalkingArea area) {
        // The skin is 0, 1 or 2.
        WalkingHorsePart part = createHorsePart(Random.Default.nextInt(3), area);
        add(part);
        // Left only gives true, right only gives false, and both give a coin toss; hasEntrance
        // excludes neither.
        boolean fromLeft = area.leftEntrance && (!area.rightEntrance || Random.Default.nextBoolean());
        part.enter(fromLeft);
    }
}
