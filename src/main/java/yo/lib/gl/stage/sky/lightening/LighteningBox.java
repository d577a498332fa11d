package yo.lib.gl.stage.sky.lightening;

import rs.lib.mp.ApplicationContextAccess;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.render.gl.GlRenderer;
import rs.lib.mp.task.Task;

import rs.lib.task.DelayedTask;

/**
 * The sky's lightning layer. Its bolt art, the sprite collection ART_PATH, is loaded once by
 * preload() (on a later turn of the main loop); then createLightening(kind) builds bolt symbol
 * "lightening" + kind, which the caller adds to the box and places.
 */
public final class LighteningBox extends DisplayObjectContainer {
    public static final String ART_PATH = "landscape/sky/lightening";
    private Task preloadTask;
    private SpriteTree art;

    public LighteningBox() {
        name = "lightening";
    }

    public boolean isPreloaded() {
        return art != null;
    }

    /** Starts loading the bolt art once; the same task is returned while it runs and after. */
    public Task preload() {
        if (preloadTask == null) {
            // the renderer stand-in is what sprite collections read the app's assets through
            SpriteTreeLoadTask load = new SpriteTreeLoadTask(new GlRenderer(ApplicationContextAccess.getContext()), ART_PATH, 0);
            // A failed load leaves art null, so createLightening keeps throwing. Because
            // preloadTask stays set, preload never tries the load again.
            load.onFinishCallback = e -> art = load.isSuccess() ? load.spriteTree : null;
            // A delay of 0 runs the load on a later turn of the main loop, not inside this call.
            preloadTask = new DelayedTask(0, load);
            preloadTask.setName("LighteningBox.preload");
            preloadTask.start();
        }
        return preloadTask;
    }

    public Lightening createLightening(int kind) {
        if (art == null) {
            throw new IllegalStateException("lightening art is not loaded");
        }
        // The symbol name is "lightening" plus the kind, so kind 2 is "lightening2".
        DisplayObject bolt = art.createDisplayObject("lightening" + kind);
        if (bolt == null) {
            throw new IllegalArgumentException("no lightening of kind " + kind);
        }
        // Bolt symbols have to be containers, or this cast throws.
        return new Lightening((DisplayObjectContainer) bolt);
    }
}
