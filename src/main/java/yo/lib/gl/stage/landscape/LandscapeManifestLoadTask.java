/*
 * Loads one landscape's manifest as an asynchronous task and stores it in the shared
 * LandscapeInfoCollection. Ids that LandscapeInfo treats as local or as content URLs are read from
 * disk straight away. Any other id first has its "landscape.ywlj" file downloaded into the
 * landscape's local directory, and the download's finish callback then starts a disk read of that
 * directory. The disk read's listener passes the manifest to onManifestLoaded, which creates or
 * updates the LandscapeInfo. A retry deletes the cached directory for non-local ids before loading
 * again.
 */
package yo.lib.gl.stage.landscape;

import android.net.Uri;

import java.io.File;

import base.lib.download.LandscapeDownloadTask;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskRunnable;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import app.core.landscape.data.storage.LandscapeStorage;

import yo.lib.gl.stage.landscape.photo.PhotoLandscape;

public final class LandscapeManifestLoadTask extends AsyncTask {
    private final String landscapeId;

    public LandscapeManifestLoadTask(String landscapeId) {
        super();
        Intrinsics.checkNotNullParameter(landscapeId, "landscapeId");
        this.landscapeId = landscapeId;
        // A failed load can be retried by the user, and the retry goes through doRetry below.
        setUserCanRetryAfterError(true);
    }

    private final void addDiskLoadTask(Uri uri) {
        final LandscapeManifestDiskLoadTask task = new LandscapeManifestDiskLoadTask(uri);
        task.onFinishSignal.add(new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                // A failed disk read returns here without touching any LandscapeInfo.
                if (!task.isSuccess()) {
                    return;
                }
                LandscapeManifest result = task.getResult();
                // A successful read with no result breaks the read task's contract, so it is
                // reported as an exception and not passed on as null.
                if (result == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                // The task's URL is passed along so that onManifestLoaded can work out the local
                // path from its scheme.
                onManifestLoaded(result, task.getUrl());
            }
        });
        add(task, false, "successive");
    }

    /**
     * This is called only from the download's finish callback, after a successful download. It
     * reads from the same directory the download wrote to, because both use getLocalDir on the
     * same short id.
     */
    final void afterDownload() {
        addDiskLoadTask(composeLandscapeDirUrl());
    }

    private final Uri composeLandscapeDirUrl() {
        String shortId = PhotoLandscape.Companion.parseShortId(landscapeId);
        String localDir = LandscapeStorage.getLocalDir(shortId);
        Uri uri = Uri.parse("file://" + new File(localDir).getAbsolutePath());
        Intrinsics.checkNotNullExpressionValue(uri, "parse(SCHEME_FILE_PREFIX + localDir.absolutePath)");
        return uri;
    }

    private final void load(boolean forceReload) {
        // Local ids and content URLs are already URIs, so they are parsed as they are and no
        // download takes place.
        if (LandscapeInfo.Companion.isLocal(landscapeId)) {
            Uri uri = Uri.parse(landscapeId);
            Intrinsics.checkNotNullExpressionValue(uri, "parse(landscapeId)");
            addDiskLoadTask(uri);
            return;
        }
        if (LandscapeInfo.Companion.isContentUrl(landscapeId)) {
            Uri uri = Uri.parse(landscapeId);
            Intrinsics.checkNotNullExpressionValue(uri, "parse(landscapeId)");
            addDiskLoadTask(uri);
            return;
        }

        String shortId = PhotoLandscape.Companion.parseShortId(landscapeId);
        String url = LandscapeStorage.getRemoteFileUrl(shortId, "landscape.ywlj");
        File localDir = new File(LandscapeStorage.getLocalDir(shortId));
        final LandscapeDownloadTask downloadTask = new LandscapeDownloadTask(url, localDir);
        // This is false on the first load from doInit. On a retry it carries whatever doRetry was
        // given.
        downloadTask.forceReload = forceReload;
        downloadTask.onFinishCallback = new Task.TaskFinishCallback() {
            @Override
            public void onFinish(TaskRunnable event) {
                Intrinsics.checkNotNullParameter(event, "event");
                // If the download fails, the disk read is never added, so no manifest is loaded.
                if (!downloadTask.isSuccess()) {
                    return;
                }
                afterDownload();
            }
        };
        add(downloadTask, false, "successive");
    }

    final void onManifestLoaded(LandscapeManifest manifest, Uri url) {
        // An existing entry for the id is updated in place. Only a missing entry is created and
        // registered.
        LandscapeInfo info = LandscapeInfoCollection.get(landscapeId);
        if (info == null) {
            info = new LandscapeInfo(landscapeId);
            LandscapeInfoCollection.put(info);
        }
        info.setManifest(manifest);
        if (StringsKt.equals("file", url.getScheme(), true)) {
            String urlString = url.toString();
            Intrinsics.checkNotNullExpressionValue(urlString, "url.toString()");
            info.setLocalPath(StringsKt.replace(urlString, "file://", "", false));
        }
        // An assets URI has its prefix removed in the same way. Any other scheme, such as a
        // content URI, leaves the local path unchanged.
        if (StringsKt.equals("assets", url.getScheme(), true)) {
            String urlString = url.toString();
            Intrinsics.checkNotNullExpressionValue(urlString, "url.toString()");
            info.setLocalPath(StringsKt.replace(urlString, "assets://", "", false));
        }
    }

    @Override
    protected void doInit() {
        super.doInit();
        load(false);
    }

    @Override
    protected void doRetry(boolean forceReload) {
        // Every id that isLocal rejects, content URLs included, has its cached directory deleted
        // so the next download starts empty.
        if (!LandscapeInfo.Companion.isLocal(landscapeId)) {
            String path = composeLandscapeDirUrl().getPath();
            // The path of the file URI built above is expected to exist, so null is treated as a
            // broken invariant.
            if (path == null) {
                throw new IllegalStateException("Required value was null.");
            }
            File dir = new File(path);
            if (dir.exists()) {
                rs.lib.mp.file.FileUtil.delete(dir);
            }
        }
        load(forceReload);
    }

    public final String getLandscapeId() {
        return this.landscapeId;
    }
}
