package yo.lib.gl.stage.landscape;

import java.util.ArrayList;

import lib.mp.core.gl.stage.landscape.WindContext;
import lib.mp.core.gl.stage.landscape.WindState;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.render.gl.GlRenderer;
import rs.lib.mp.task.Task;

/**
 * A node of a landscape's part tree. A part gets its display object when it is attached: the one
 * set beforehand, else the child of the parent's container named dobName, else (no dobName) the
 * parent's own container. Attach and detach cascade to the children, play and context changes
 * reach attached parts, and dispose removes the part from its parent.
 */
public class LandscapePart {
    public String name;
    /** Name of the child in the parent's container that becomes this part's display object. */
    public String dobName;
    public DisplayObject dob;
    public LandscapePart parent;
    protected ArrayList<LandscapePart> children = new ArrayList<>();
    protected boolean isStarted;
    protected boolean isAttached;
    protected MpLandscape landscape;
    public WindContext context;
    /** Position of the part's object in vector units of the landscape, NaN when not placed. */
    public float vectorX = Float.NaN;
    public float vectorY = Float.NaN;
    private float parallaxDistance = Float.NaN;
    private float distance = Float.NaN;
    /** The dob was found by attach (not set by the owner), so detach forgets it. */
    private boolean isDobResolved;
    private boolean isDisposed;

    public LandscapePart() {
        this(null, null);
    }

    public LandscapePart(String name) {
        this(name, null);
    }

    public LandscapePart(String name, String dobName) {
        this.name = name;
        this.dobName = dobName;
    }

    // ---- tree

    public final void add(LandscapePart part) {
        // Re-parenting goes through remove, which detaches the part from a live tree first.
        if (part.parent != null) {
            part.parent.remove(part);
        }
        part.parent = this;
        children.add(part);
        // A part added to an attached tree takes the landscape and is attached at once.
        if (landscape != null) {
            part.setLandscape(landscape);
        }
        if (isAttached) {
            part.attach();
        }
    }

    public final void remove(LandscapePart part) {
        if (!children.remove(part)) {
            return;
        }
        // Removal detaches but does not dispose, so the part can be added again.
        if (part.isAttached) {
            part.detach();
        }
        part.parent = null;
    }

    /** Detaches and disposes every child. */
    public final void removeAll() {
        // Children go from last to first, the reverse of the order they were added.
        while (!children.isEmpty()) {
            LandscapePart child = children.get(children.size() - 1);
            child.dispose();
            children.remove(child);
        }
    }

    public final ArrayList<LandscapePart> getChildren() {
        return children;
    }

    public final LandscapePart getChildByName(String name) {
        for (LandscapePart child : children) {
            if (name.equals(child.name)) {
                return child;
            }
        }
        return null;
    }

    public void setLandscape(MpLandscape landscape) {
        this.landscape = landscape;
        // The context is reset to the landscape's own. A null landscape throws here.
        this.context = landscape.getContext();
        for (LandscapePart child : children) {
            child.setLandscape(landscape);
        }
    }

    public final MpLandscape getLandscape() {
        if (landscape == null) {
            throw new IllegalStateException("part " + name + " is not in a landscape");
        }
        return landscape;
    }

    public WindContext getContext() {
        // This is filled lazily for a part whose landscape was set without its context.
        if (context == null && landscape != null) {
            context = landscape.getContext();
        }
        return context;
    }

    /** The nearest LandscapeView above (or this part itself), else the landscape's view. */
    public LandscapeView getView() {
        // The walk starts at this part, so a LandscapeView returns itself. Without a view above
        // and without a landscape, getLandscape throws.
        for (LandscapePart p = this; p != null; p = p.parent) {
            if (p instanceof LandscapeView) {
                return (LandscapeView) p;
            }
        }
        return getLandscape().getView();
    }

    public final GlRenderer getRenderer() {
        return getLandscape().getRenderer();
    }

    public final DisplayObjectContainer getContainer() {
        if (!(dob instanceof DisplayObjectContainer)) {
            throw new IllegalStateException("part " + name + " has no container, dob=" + dob);
        }
        return (DisplayObjectContainer) dob;
    }

    public float getVectorScale() {
        return getView().getVectorScale();
    }

    public final boolean isAttached() {
        return isAttached;
    }

    public final boolean isDisposed() {
        return isDisposed;
    }

    public final boolean isPlay() {
        WindContext c = getContext();
        return c != null && c.isPlay();
    }

    public float getParallaxDistance() {
        return parallaxDistance;
    }

    public void setParallaxDistance(float value) {
        parallaxDistance = value;
        // A detached part picks up the value when attach calls reflectParallax.
        if (isAttached) {
            reflectParallax();
        }
    }

    /** Distance from the viewer in meters, NaN when not set. */
    public float getDistance() {
        return distance;
    }

    public void setDistance(float value) {
        distance = value;
    }

    // ---- life cycle

    public void attach() {
        // attach is idempotent, and a disposed part never attaches again.
        if (isAttached || isDisposed) {
            return;
        }
        // A part added before its parent had a landscape inherits it here.
        if (landscape == null && parent != null && parent.landscape != null) {
            setLandscape(parent.landscape);
        }
        // isStarted is set before doAttach so hooks see it. It is reset when the dobName lookup
        // fails, leaving the part detached.
        isStarted = true;
        // A dob set by the owner is kept. If the parent has no dob, dob stays null and attach goes
        // on.
        if (dob == null && parent != null && parent.dob != null) {
            if (dobName != null) {
                dob = parent.getContainer().getChildByNameOrNull(dobName);
                if (dob == null) {
                    isStarted = false;
                    throw new IllegalStateException("part " + name + ", \"" + dobName + "\" not found in " + parent.dob);
                }
            } else {
                dob = parent.dob;
            }
            isDobResolved = true;
        }
        // The order matters. doAttach runs before the children attach, so they find this part's
        // dob. Parallax is reflected once the whole subtree is attached, and doAfterAttach runs
        // last.
        doAttach();
        isAttached = true;
        attachChildren();
        reflectParallax();
        doAfterAttach();
    }

    public void detach() {
        if (!isAttached) {
            return;
        }
        // doDetach runs while the children are still attached. They are then detached in reverse
        // order.
        doDetach();
        detachChildren();
        isAttached = false;
        isStarted = false;
        // Only a dob found by attach is dropped; an owner-set one stays.
        if (isDobResolved) {
            dob = null;
            isDobResolved = false;
        }
    }

    protected final void attachChildren() {
        // A copy is iterated, so hooks that add or remove children cannot break the loop.
        for (LandscapePart child : new ArrayList<>(children)) {
            child.attach();
        }
    }

    protected final void detachChildren() {
        ArrayList<LandscapePart> list = new ArrayList<>(children);
        for (int i = list.size() - 1; i >= 0; i--) {
            list.get(i).detach();
        }
    }

    /** Detaches, disposes the children, runs doDispose and leaves the parent. */
    public void dispose() {
        if (isDisposed) {
            return;
        }
        // Detach comes first, so doDetach runs before any disposal.
        detach();
        while (!children.isEmpty()) {
            LandscapePart child = children.get(children.size() - 1);
            child.dispose();
            children.remove(child);
        }
        doDispose();
        isDisposed = true;
        if (parent != null) {
            // The part leaves its parent directly rather than through remove(), which would detach
            // it a second time.
            parent.children.remove(this);
            parent = null;
        }
    }

    /** The preload task of this part, null when it has nothing to load. */
    public final Task createPreloadTask() {
        return doCreatePreloadTask();
    }

    /** Play changes cascade to attached parts. */
    public final void playChange(boolean play) {
        // A detached part skips the change, and so does its whole subtree.
        if (!isAttached) {
            return;
        }
        doPlay(play);
        for (LandscapePart child : new ArrayList<>(children)) {
            child.playChange(play);
        }
    }

    /** Context changes cascade to attached parts. */
    public final void contextChange(WindState delta) {
        if (!isAttached) {
            return;
        }
        doLandscapeContextChange(delta);
        for (LandscapePart child : new ArrayList<>(children)) {
            child.contextChange(delta);
        }
    }

    /** Lets the attached parts react to a parallax change. */
    public final void reflectParallax() {
        if (!isAttached) {
            return;
        }
        doReflectParallax();
        for (LandscapePart child : children) {
            child.reflectParallax();
        }
    }

    // ---- hooks

    protected void doAttach() {
    }

    protected void doAfterAttach() {
    }

    protected void doDetach() {
    }

    protected void doDispose() {
    }

    protected void doPlay(boolean play) {
    }

    protected void doLandscapeContextChange(WindState delta) {
    }

    protected void doReflectParallax() {
    }

    protected Task doCreatePreloadTask() {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
