package yo.lib.gl.stage.landscape.parts;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.task.Task;

/**
 * Flowers in front of the landscape, from a sprite collection of their own (assetsDir, shared by
 * landscapes): its symbol of the part's name is drawn over the land in vector units, lit as
 * objects at the part's parallax distance.
 */
public class FlowerForegroundPart extends StaticObjectPart {
    public String assetsDir;
    private SpriteTree spriteTree;

    public FlowerForegroundPart(String name) {
        // The NaN distance is never used for light, because getDistance returns the parallax
        // distance instead.
        super(name, Float.NaN);
        dobName = null;
    }

    @Override
    protected Task doCreatePreloadTask() {
        SpriteTreeLoadTask task = new SpriteTreeLoadTask(getRenderer(), assetsDir, 0);
        // spriteTree is set only when the load finishes, so attaching before that throws in
        // doAttach.
        task.onFinishCallback = e -> spriteTree = task.spriteTree;
        return task;
    }

    @Override
    public float getDistance() {
        return getParallaxDistance();
    }

    @Override
    protected void doAttach() {
        DisplayObject flowers = spriteTree == null ? null : spriteTree.createDisplayObject(name);
        if (flowers == null) {
            throw new IllegalStateException("foreground " + name + " not loaded from " + assetsDir);
        }
        getContainer().addChild(flowers);
        // dob must be set before super.doAttach, which lights dob.
        dob = flowers;
        super.doAttach();
    }

    @Override
    protected void doDetach() {
        // Only the display object goes; the collection stays for the next attach and is disposed
        // in doDispose.
        dob.dispose();
    }

    @Override
    protected void doDispose() {
        if (spriteTree != null) {
            spriteTree.dispose();
        }
    }
}
