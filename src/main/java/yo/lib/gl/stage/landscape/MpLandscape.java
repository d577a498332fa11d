package yo.lib.gl.stage.landscape;

import lib.mp.core.gl.stage.landscape.WindContext;
import lib.mp.core.gl.stage.landscape.WindState;

import rs.lib.Projector;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.BaseEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.ValueEvent;
import rs.lib.mp.render.gl.GlRenderer;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.Task;

/**
 * A landscape on the display list. init() gives it its context and info and builds its view
 * (doInit); createPreloadTask() loads what it and its parts need; added to a stage it attaches its
 * part tree (doAttach, parts, doAfterAttach) and lays the view out for the viewport; removed from
 * the stage it detaches. Play and context changes of the context reach it and its attached parts
 * until it is disposed.
 */
public class MpLandscape extends DisplayObjectContainer {
    public LandscapeInfo info;
    protected WindContext context;
    private LandscapeView view;
    private LandscapeRootPart rootPart;
    private float viewportWidth = -1f;
    private float viewportHeight = -1f;
    private boolean isInitialized;
    private boolean isAttached;
    private boolean isLandscapeDisposed;

    private final EventListener<BaseEvent> onPlayChange = new EventListener<BaseEvent>() {
        @Override
        public void onEvent(BaseEvent event) {
            // Read once, so the landscape hook and the parts see the same play value.
            boolean play = isPlay();
            doPlayChange(play);
            if (rootPart != null) {
                rootPart.playChange(play);
            }
        }
    };

    private final EventListener<ValueEvent> onContextChange = new EventListener<ValueEvent>() {
        @Override
        public void onEvent(ValueEvent event) {
            // The event value is the change delta; the landscape's own hook runs before the parts
            // receive it.
            WindState delta = (WindState) event.value;
            doLandscapeContextChange();
            if (rootPart != null) {
                rootPart.contextChange(delta);
            }
        }
    };

    public MpLandscape() {
        name = "landscape";
    }

    public final void init(WindContext context, LandscapeInfo info) {
        // Only one init is allowed; a second call would add the listeners a second time.
        if (isInitialized) {
            throw new IllegalStateException("landscape already initialized, " + this);
        }
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        this.context = context;
        this.info = info;
        isInitialized = true;
        // The root part exists before the listeners are added and before doInit, so doInit can add
        // parts and set a view.
        rootPart = new LandscapeRootPart(this);
        context.getOnPlayChange().add(onPlayChange);
        context.onChange.add(onContextChange);
        doInit();
        // A view set by doInit is kept; otherwise a plain LandscapeView is made.
        if (view == null) {
            setView(new LandscapeView(this));
        }
    }

    public WindContext getContext() {
        return context;
    }

    public final GlRenderer getRenderer() {
        return context == null ? null : context.getRenderer();
    }

    public final boolean isPlay() {
        return context != null && context.isPlay();
    }

    public final LandscapeRootPart getRootPart() {
        return rootPart;
    }

    public final LandscapeView getView() {
        return view;
    }

    /** The view hangs under the root part; a previous view is disposed. */
    public final void setView(LandscapeView value) {
        // Setting the current view again would dispose it and then add it to the root part a
        // second time.
        if (view == value) {
            return;
        }
        if (view != null) {
            view.dispose();
        }
        view = value;
        if (value != null) {
            rootPart.add(value);
        }
    }

    public final LandPart getLandPart() {
        // Needs a view, so it is valid only after init().
        return view.landPart;
    }

    public final void setProjector(Projector projector) {
        view.setProjector(projector);
    }

    public final float getViewportWidth() {
        return viewportWidth;
    }

    public final float getViewportHeight() {
        return viewportHeight;
    }

    /**
     * Width and height are the viewport size, -1 until setViewportSize is called.
     */
    public final float getWidth() {
        return viewportWidth;
    }

    public final float getHeight() {
        return viewportHeight;
    }

    /** The size of the screen area the landscape fills; an attached view is laid out again. */
    public final void setViewportSize(float width, float height) {
        // An unchanged size does not trigger a layout.
        if (viewportWidth == width && viewportHeight == height) {
            return;
        }
        viewportWidth = width;
        viewportHeight = height;
        // While detached, only the size is stored.
        if (isAttached && view != null) {
            view.layout();
        }
    }

    @Override
    public void setVisible(boolean value) {
        // Taken before super.setVisible, because afterwards isVisible() already equals value.
        boolean changed = value != isVisible();
        super.setVisible(value);
        // Lays out only when the view becomes visible, so a size set while it was hidden takes
        // effect.
        if (changed && value && isAttached && view != null) {
            view.layout();
        }
    }

    public final boolean isAttached() {
        return isAttached;
    }

    public MpPrecipiBox doCreatePrecipiBox(WindContext context) {
        return new MpPrecipiBox();
    }

    /**
     * One task loading everything the landscape needs: what doContributePreloadTask adds and the
     * preload task of every part in the tree.
     */
    public final AsyncTask createPreloadTask() {
        if (!isInitialized) {
            throw new IllegalStateException("createPreloadTask() before init(), " + this);
        }
        AsyncTask task = new AsyncTask();
        task.setName("preload " + this);
        // The landscape's own tasks go into the task before the parts' tasks.
        doContributePreloadTask(task);
        addPartPreloadTasks(task, rootPart);
        return task;
    }

    /**
     * Walks the whole part tree depth first; parts without a preload task add nothing.
     */
    private void addPartPreloadTasks(AsyncTask task, LandscapePart part) {
        Task t = part.createPreloadTask();
        if (t != null) {
            task.add(t);
        }
        for (LandscapePart child : part.getChildren()) {
            addPartPreloadTasks(task, child);
        }
    }

    @Override
    protected void doStageAdded() {
        // Super runs first here and last in doStageRemoved, so attach and detach both happen while
        // the landscape is on the stage.
        super.doStageAdded();
        attach();
    }

    @Override
    protected void doStageRemoved() {
        detach();
        super.doStageRemoved();
    }

    private void attach() {
        // Attaches only once, only after init, and never after dispose.
        if (isAttached || !isInitialized || isLandscapeDisposed) {
            return;
        }
        // Set before the hooks, so doAttach and the parts already see the landscape as attached.
        isAttached = true;
        doAttach();
        rootPart.attach();
        doAfterAttach();
    }

    private void detach() {
        if (!isAttached) {
            return;
        }
        // The landscape hook runs before the parts detach, and the flag is cleared only after
        // both.
        doDetach();
        rootPart.detach();
        isAttached = false;
    }

    @Override
    protected void doDispose() {
        // Repeated disposal does nothing.
        if (isLandscapeDisposed) {
            return;
        }
        isLandscapeDisposed = true;
        // Parts are detached and the listeners removed before the parts are disposed, so no play
        // or context event reaches a disposed part.
        detach();
        if (context != null) {
            context.getOnPlayChange().remove(onPlayChange);
            context.onChange.remove(onContextChange);
        }
        if (rootPart != null) {
            rootPart.dispose();
        }
        super.doDispose();
    }

    public final boolean isLandscapeDisposed() {
        return isLandscapeDisposed;
    }

    /** Poses the landscape for a screenshot and then runs the callback; nothing to pose here. */
    public void setupScreenshot(String shotId, Runnable callback) {
        // Runs synchronously here; an override that poses the landscape must still call the
        // callback.
        callback.run();
    }

    /** Poses the landscape for recording the given track; nothing to pose here. */
    public void setupVideoCapture(String trackId) {
    }

    // ---- hooks

    protected void doInit() {
    }

    protected void doContributePreloadTask(AsyncTask parent) {
    }

    protected void doAttach() {
    }

    protected void doAfterAttach() {
    }

    protected void doDetach() {
    }

    protected void doPlayChange(boolean play) {
    }

    protected void doLandscapeContextChange() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (info != null ? "(" + info.getId() + ")" : "");
    }
}
