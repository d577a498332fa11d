/*
 * Root of a landscape's part tree. It creates an empty display container, adds it to the landscape
 * and uses it as its own display object. Attach and detach set the started and attached flags
 * directly and then pass the change to the children.
 */
package yo.lib.gl.stage.landscape;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.display.DisplayObjectContainer;

public final class LandscapeRootPart extends LandscapePart {
    public LandscapeRootPart(MpLandscape landscape) {
        super();
        Intrinsics.checkNotNullParameter(landscape, "landscape");
        setLandscape((Landscape)landscape);
        DisplayObjectContainer root = new DisplayObjectContainer();
        landscape.addChild(root);
        dob = root;
    }


    @Override
    public void attach() {
        this.isStarted = true;
        this.isAttached = true;
        attachChildren();
    }

    @Override
    public void detach() {
        this.isStarted = false;
        this.isAttached = false;
        detachChildren();
    }

    @Override
    public void dispose() {
        // This loop ends only if each child's dispose takes that child out of this list, because
        // it always disposes the first element.
        while (this.children.size() != 0) {
            LandscapePart node = this.children.get(0);
            Intrinsics.checkNotNullExpressionValue(node, "children[0]");
            node.dispose();
        }
        // The list is replaced so the root holds a fresh, empty list after disposal.
        this.children = new ArrayList();
    }
}
