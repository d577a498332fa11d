package yo.lib.gl.stage.landscape.parts.horse;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.random.Random;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Ticker;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;

/**
 * Horses walking in areas of the landscape. When attached, every area without a horse gets one
 * that enters through one of its entrances and browses; a horse that has left is followed by the
 * next one NEXT_HORSE_DELAY_MS later. Horses are built from the season page's horse symbol, drawn
 * in the part's own container (put behind the page's child behindName when it has one) at
 * vectorScale * distanceScale, and lit at the part's distance.
 */
public class WalkingHorsesPart extends LandscapePart {
    public static final long NEXT_HORSE_DELAY_MS = 20000;
    public ArrayList<HorseWalkingArea> areas = new ArrayList<>();
    public float distanceScale = 1f;
    private final String horseSymbol;
    private final String behindName;
    private final HashMap<HorseWalkingArea, Long> entryTimes = new HashMap<>();
    private final EventListener<Event> onTick = e -> checkEntries();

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
        for (HorseWalkingArea area : areas) {
            if (area.hasEntrance() && !entryTimes.containsKey(area) && findHorse(area) == null) {
                enter(area);
            }
        }
        getContext().ticker.onTick.add(onTick);
    }

    @Override
    public void detach() {
        DisplayObject container = isAttached ? dob : null;
        if (isAttached) {
            getContext().ticker.onTick.remove(onTick);
        }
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
        entryTimes.remove(area);
        WalkingHorsePart part = createHorsePart(Random.Default.nextInt(3), area);
        add(part);
        boolean fromLeft = area.leftEntrance && (!area.rightEntrance || Random.Default.nextBoolean());
        part.enter(fromLeft);
    }

    /** Called by a horse that has gone out of its area: it is removed, the next one will come. */
    void onHorseLeft(WalkingHorsePart part) {
        part.dispose();
        Ticker ticker = getContext().ticker;
        entryTimes.put(part.getArea(), ticker.getTime() + NEXT_HORSE_DELAY_MS);
    }

    private void checkEntries() {
        long now = getContext().ticker.getTime();
        for (HorseWalkingArea area : new ArrayList<>(entryTimes.keySet())) {
            if (now >= entryTimes.get(area) && findHorse(area) == null) {
                enter(area);
            }
        }
    }
}
