/*
 * Runs as a chain of successive child tasks. doInit queues only the manifest task, and its finish
 * listener continues the chain on success alone. onManifestReady then reads the manifest from
 * LandscapeInfoCollection, builds and initialises the landscape, and queues its preload task.
 * doFinish disposes that landscape when the task was cancelled after starting.
 */
package yo.lib.gl.stage.landscape.photo;

import android.net.Uri;

import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.mp.RsError;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.TaskRunnable;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapeLoadTask;
import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask;

/**
 * Loads a photo landscape from a folder (file or content address) or from the server (web
 * address): first its manifest (downloaded when remote), then the landscape is built, initialised
 * and preloaded. Cancelled after start, the landscape built is disposed.
 */
public final class PhotoLandscapeLoadTask extends LandscapeLoadTask {
    private final Uri uri;

    public PhotoLandscapeLoadTask(WindContext context, Uri uri) {
        super(context, uri.toString());
        this.uri = uri;
        setName("PhotoLandscapeLoadTask, uri=" + uri);
        setUserCanRetryAfterError(true);
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    protected void doInit() {
        LandscapeManifestLoadTask manifestTask = new LandscapeManifestLoadTask(landscapeId);
        manifestTask.onFinishSignal.add(new EventListener<TaskRunnable>() {
            @Override
            public void onEvent(TaskRunnable event) {
                if (manifestTask.isSuccess()) {
                    onManifestReady();
                }
            }
        });
        // Building the landscape waits for the manifest, so its preload task can only be added
        // from the listener, after this one.
        add(manifestTask, false, SUCCESSIVE);
    }

    private void onManifestReady() {
        // The manifest task is expected to have registered the info under landscapeId; without it
        // or its manifest, no landscape is built.
        LandscapeInfo info = LandscapeInfoCollection.get(landscapeId);
        if (info == null || info.getManifest() == null) {
            errorFinish(new RsError("error", "PhotoLandscapeLoadTask, no manifest, id=" + landscapeId));
            return;
        }
        PhotoLandscape photoLandscape = new PhotoLandscape();
        photoLandscape.init(context, info);
        // Stored before preloading so that doFinish can dispose it if cancelled mid-preload.
        landscape = photoLandscape;
        add(photoLandscape.createPreloadTask(), false, SUCCESSIVE);
    }

    @Override
    protected void doFinish(TaskRunnable event) {
        super.doFinish(event);
        if (isCancelled() && isStarted() && landscape != null) {
            landscape.dispose();
            landscape = null;
        }
    }
}
