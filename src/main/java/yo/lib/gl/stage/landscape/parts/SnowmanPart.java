package yo.lib.gl.stage.landscape.parts;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.SpriteTree;

/**
 * A seasonal figure: the symbol of the part's name from the season page's collection, standing
 * at (vectorX, vectorY) in vector units of the landscape. Seasons whose page has no such symbol
 * (the snowman is drawn for winter only) show nothing.
 */
public class SnowmanPart extends StaticObjectPart {
    private DisplayObject figure;

    public SnowmanPart(String name) {
        super(name, Float.NaN);
        dobName = null;
        // The figure defaults to the vector origin until vectorX and vectorY are set.
        vectorX = 0f;
        vectorY = 0f;
    }

    @Override
    protected void doAttach() {
        SpriteTreeSeasonBook book = SpriteTreeSeasonBook.of(this);
        SpriteTree tree = book == null ? null : book.getSpriteTree();
        figure = tree == null ? null : tree.createDisplayObject(name);
        // With no page or no such symbol, the part gets no dob and shows nothing.
        if (figure == null) {
            return;
        }
        // Vector units to pixels: vectorX 100 at scale 0.5 places the figure at x 50.
        float scale = getVectorScale();
        figure.setX(vectorX * scale);
        figure.setY(vectorY * scale);
        getContainer().addChild(figure);
        dob = figure;
        super.doAttach();
    }

    @Override
    protected void doLandscapeContextChange(lib.mp.core.gl.stage.landscape.WindState delta) {
        // With no figure there is nothing to light, so the base updateLight is skipped.
        if (figure != null) {
            super.doLandscapeContextChange(delta);
        }
    }

    @Override
    protected void doDetach() {
        if (figure != null) {
            figure.dispose();
            // Cleared, so context changes after detach skip lighting.
            figure = null;
        }
    }
}
