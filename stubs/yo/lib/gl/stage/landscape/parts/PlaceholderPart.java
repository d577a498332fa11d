// Plain stand-in base for the animated effect parts (birds, airplanes, balloons, pumpkin, new-year
// tree, falling snow): the part shows its named symbol, taken from the season page's collection
// (a plain grey shape when the page has none), still, put behind the page's child behindName.
package yo.lib.gl.stage.landscape.parts;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.display.SpriteTree;

import yo.lib.gl.stage.landscape.LandscapePart;

public class PlaceholderPart extends LandscapePart {
    public final String symbol;
    protected final String behindName;
    private DisplayObject shown;

    public PlaceholderPart(String name, String symbol, String behindName) {
        super(name);
        this.symbol = symbol;
        this.behindName = behindName;
    }

    /** The shown symbol while attached, else null. */
    public DisplayObject getShown() {
        return shown;
    }

    @Override
    protected void doAttach() {
        SpriteTreeSeasonBook book = SpriteTreeSeasonBook.of(this);
        SpriteTree tree = book == null ? null : book.getSpriteTree();
        DisplayObject d = tree == null ? null : tree.createDisplayObject(symbol);
        if (d == null) {
            DisplayObjectContainer c = new DisplayObjectContainer();
            c.addChild(new Sprite(24f, 12f, 0xCCCCCC));
            d = c;
        }
        d.name = symbol;
        place(d);
        DisplayObjectContainer parentContainer = getContainer();
        int index = behindName == null ? -1 : parentContainer.getChildIndexByName(behindName);
        if (index == -1) {
            parentContainer.addChild(d);
        } else {
            parentContainer.addChildAt(d, index);
        }
        shown = d;
        dob = d;
    }

    /** Puts the symbol at (vectorX, vectorY) of the vector art when they are set. */
    protected void place(DisplayObject d) {
        if (!Float.isNaN(vectorX)) {
            d.setX(vectorX * getVectorScale());
            d.setY(vectorY * getVectorScale());
        }
    }

    @Override
    protected void doDetach() {
        shown.dispose();
        shown = null;
    }
}
