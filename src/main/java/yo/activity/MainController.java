package yo.activity;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rs.lib.mp.Logger;

import lib.mp.core.gl.stage.landscape.WindContext;

import app.core.landscape.data.storage.LandscapeStorage;

import rs.lib.android.sound.RsSoundManager;
import rs.lib.mp.RsError;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.file.FileTask;
import rs.lib.mp.render.gl.GlRenderer;
import rs.lib.mp.render.gl.StageView;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.TaskRunnable;
import rs.lib.mp.time.TimeUtil;

import yo.host.ui.landscape.open.UriInspector;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeLoadTask;
import yo.lib.gl.stage.landscape.LandscapeLoadTaskFactory;

/**
 * Runs the main screen's landscape: the renderer stand-in's view in the fragment's landscape
 * container, the landscape context with its sound manager, and one landscape at a time, loaded by id or Uri and put on
 * the stage with the view's size as its viewport. Enabled, the landscape plays and the view ticks;
 * disabled, both stop. The context shows the moment set (setTime), else the current time.
 */
public final class MainController {
    private final MainFragment fragment;
    private final GlRenderer renderer;
    private final StageView stageView;
    private final WindContext context;
    private LandscapeLoadTask loadTask;
    private Landscape landscape;
    private String landscapeKey;
    private String loadingKey;
    private boolean enabled;
    /** local time (ms) the context shows, UNDEFINED for the current time */
    private long time = TimeUtil.UNDEFINED;

    /**
     * Kept in a field so cancelLoad can remove this same listener from a replaced task.
     */
    private final EventListener<TaskRunnable> onLoadFinish = new EventListener<TaskRunnable>() {
        @Override
        public void onEvent(TaskRunnable event) {
            onLandscapeLoaded((LandscapeLoadTask) event.getTask());
        }
    };

    public MainController(MainFragment fragment, ViewGroup container) {
        this.fragment = fragment;
        this.renderer = new GlRenderer(container.getContext());
        this.stageView = new StageView(container.getContext(), this.renderer);
        container.addView(this.stageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Each size change of the view passes the new size to the landscape.
        this.stageView.addOnLayoutChangeListener((View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) -> updateViewport());
        // The context runs on the renderer's ticker, so it is timed by the same frames as the
        // view.
        this.context = new WindContext(this.renderer.getTicker());
        this.context.setRenderer(this.renderer);
        this.context.soundManager = new RsSoundManager(container.getContext());
    }

    public StageView getStageView() {
        return this.stageView;
    }

    public WindContext getContext() {
        return this.context;
    }

    /** the landscape on the stage, or null */
    public Landscape getLandscape() {
        return this.landscape;
    }

    /** True for the landscape being loaded, or when none is, for the one shown. */
    private boolean isCurrent(String key) {
        // During a load, asking for the shown landscape starts a new load, because only the
        // loading key counts then.
        return key.equals(this.loadTask != null ? this.loadingKey : this.landscapeKey);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.context.setPlay(enabled);
        if (enabled) {
            this.stageView.start();
        } else {
            this.stageView.stop();
        }
    }

    /** Loads the landscape unless it is the one shown or being loaded. */
    public void loadLandscape(String landscapeId) {
        // Repeated requests for the same id keep the running load and the shown landscape.
        if (isCurrent(landscapeId)) {
            return;
        }
        start(LandscapeLoadTaskFactory.build(this.context, landscapeId), landscapeId);
    }

    /**
     * A file Uri loads through its path. A content Uri holding a landscape file is unpacked into
     * the landscape folder and loaded from there; other content goes the way of a picked photo.
     */
    public void openUri(Uri uri) {
        String key = uri.toString();
        if (isCurrent(key)) {
            return;
        }
        // The key is the full Uri string while the path is loaded, so the same Uri always matches.
        if ("file".equals(uri.getScheme())) {
            start(LandscapeLoadTaskFactory.build(this.context, uri.getPath()), key);
            return;
        }
        Context appContext = this.stageView.getContext().getApplicationContext();
        UriInspector.Result result = UriInspector.Companion.inspect(appContext, uri);
        // Content that is not a landscape goes to the photo flow and starts no load, so the shown
        // landscape stays.
        if (result == null || !result.isLandscape) {
            PhotoController.onUriPicked(this.fragment.getPhotoController(), uri);
            this.fragment.restoreShown();
            return;
        }
        // The same Uri always unpacks into the same folder. Its files are overwritten because of
        // REPLACE_EXISTING.
        File dir = new File(LandscapeStorage.getLocalDir("uri" + Integer.toHexString(key.hashCode())));
        LandscapeLoadTask task = LandscapeLoadTaskFactory.build(this.context, dir.getPath());
        task.add(new FileTask<File>() {
            @Override
            protected void doRun() {
                // flat, as landscape folders are
                try (ZipInputStream zip = new ZipInputStream(appContext.getContentResolver().openInputStream(uri))) {
                    dir.mkdirs();
                    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                        if (!entry.isDirectory()) {
                            // Only the last name part is kept, so entries with the same file name
                            // overwrite each other.
                            Files.copy(zip, new File(dir, new File(entry.getName()).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } catch (IOException e) {
                    // An unreadable file ends the load task with this error rather than an
                    // exception.
                    throw new RsError("loadError", "Landscape file not unpacked", e.toString());
                }
            }
        }, false, AsyncTask.SUCCESSIVE);
        start(task, key);
    }

    /**
     * The context shows this local time (ms): holidays follow its date, the landscape on stage and
     * the ones put there later its time. UNDEFINED returns to the current time.
     */
    public void setTime(long localTimeMs) {
        // Kept so that a landscape loaded later gets the same time.
        this.time = localTimeMs;
        boolean now = TimeUtil.isUndefined(localTimeMs);
        this.context.setTime(now ? TimeUtil.now() : localTimeMs);
        if (now) {
            // Returning to the current time also resets the holder's date with -1.
            this.context.landscapeContextHolder.setDate(-1);
        }
    }

    private void start(LandscapeLoadTask task, String key) {
        // Cancelling first keeps a replaced task's finish from reaching onLandscapeLoaded.
        cancelLoad();
        Logger.log("MainController", "load " + key);
        // Set before the task starts, so isCurrent sees it even when the task finishes right away.
        this.loadingKey = key;
        this.loadTask = task;
        this.fragment.setLoading(true);
        // The listener is added before start, so a task that finishes at once is not missed.
        task.onFinishSignal.add(this.onLoadFinish);
        task.start();
    }

    private void cancelLoad() {
        LandscapeLoadTask task = this.loadTask;
        if (task != null) {
            // Cleared and unhooked before cancel, so the cancel's finish event is never handled.
            this.loadTask = null;
            task.onFinishSignal.remove(this.onLoadFinish);
            task.cancel();
        }
    }

    private void onLandscapeLoaded(LandscapeLoadTask task) {
        // Finish events from tasks replaced by a newer load are ignored.
        if (task != this.loadTask) {
            return;
        }
        this.loadTask = null;
        this.fragment.setLoading(false);
        // A cancelled load keeps the shown landscape and shows no error.
        if (task.isCancelled()) {
            return;
        }
        RsError error = task.getError();
        // A failed load or a missing landscape leaves the old landscape on stage.
        if (error != null || task.landscape == null) {
            String message = error != null ? error.getMessage() : "no landscape";
            new ShowErrorAction(this.fragment, "Landscape not loaded: " + message).invoke();
            this.fragment.restoreShown();
            return;
        }
        // removeLandscape clears landscapeKey, so the new key is set only after it.
        removeLandscape();
        this.landscapeKey = this.loadingKey;
        this.landscape = task.landscape;
        // The viewport is set before the landscape goes on stage. At width 0 the layout listener
        // sets it later.
        updateViewport();
        this.renderer.getStage().addChild(this.landscape);
        this.context.setPlay(this.enabled);
        // The context already shows the current time, so only a set time is applied again.
        if (!TimeUtil.isUndefined(this.time)) {
            this.context.setTime(this.time);
        }
        this.fragment.onLandscapeShown();
        Logger.log("MainController", "landscape on stage: " + this.landscape);
    }

    private void updateViewport() {
        // Before layout the width is 0 and the size is left for the layout listener.
        if (this.landscape != null && this.stageView.getWidth() > 0) {
            this.landscape.setViewportSize(this.stageView.getWidth(), this.stageView.getHeight());
        }
    }

    private void removeLandscape() {
        if (this.landscape != null) {
            // The landscape is taken off the stage before it is disposed.
            this.renderer.getStage().removeChild(this.landscape);
            this.landscape.dispose();
            this.landscape = null;
            this.landscapeKey = null;
        }
    }

    /** The stage's display tree as text, one object a line. */
    public String describeStage() {
        return this.stageView.describeTree();
    }

    public void dispose() {
        // Cancelling first keeps a late load from putting a landscape on stage during dispose.
        cancelLoad();
        removeLandscape();
        this.stageView.stop();
        this.context.dispose();
    }
}
