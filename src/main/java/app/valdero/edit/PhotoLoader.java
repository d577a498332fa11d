/*
 * Decoding runs off the task's thread and the result is posted back through its thread controller.
 * There, onLoaded either stores both bitmaps and calls done, or recycles them and reports the
 * error. getPhoto and getMask stay null until that success path has run.
 */
package app.valdero.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;

import rs.lib.mp.ApplicationContextAccess;
import rs.lib.mp.RsError;
import rs.lib.mp.task.Task;

import yo.lib.gl.stage.landscape.LandscapeViewInfo;

/**
 * Loads a landscape view's photo and sky mask at full size (photo.jpg and mask.png in the
 * landscape's folder; a folder without a scheme or with assets:// is read from the app's assets).
 * Decoding runs on a worker thread; the task finishes on its own thread. A task cancelled while
 * decoding frees what it decoded.
 */
public final class PhotoLoader extends Task {
    public static final String PHOTO_FILE = "photo.jpg";
    public static final String MASK_FILE = "mask.png";
    private static final String ASSETS = "assets://";
    private static final String FILE = "file://";

    private final LandscapeViewInfo view;
    private Bitmap photo;
    private Bitmap mask;

    public PhotoLoader(LandscapeViewInfo view) {
        this.view = view;
        setName("PhotoLoader(" + view.getLandscapeInfo().getId() + ")");
    }

    public Bitmap getPhoto() {
        return this.photo;
    }

    public Bitmap getMask() {
        return this.mask;
    }

    @Override
    protected void doStart() {
        // A landscape with no local path fails at once, before any background work starts.
        final String folder = this.view.getLandscapeInfo().getLocalPath();
        if (folder == null) {
            errorFinish(new RsError("error", "Landscape has no local folder"));
            return;
        }
        runInBackground(() -> {
            Bitmap loadedPhoto = null;
            Bitmap loadedMask = null;
            RsError error = null;
            try {
                loadedPhoto = decode(folder, PHOTO_FILE);
                // The mask is decoded only after the photo; if the mask fails, the decoded photo
                // is still passed on so that onLoaded can recycle it.
                loadedMask = decode(folder, MASK_FILE);
            } catch (IOException e) {
                error = new RsError("error", "Photo load error", e.getMessage());
            } catch (OutOfMemoryError e) {
                error = new RsError("outOfMemory", "Out of memory", e.getMessage());
            }
            // These are copied into final locals because the posted lambda may capture only
            // effectively final variables.
            final Bitmap p = loadedPhoto;
            final Bitmap m = loadedMask;
            final RsError e = error;
            getThreadController().post(() -> {
                onLoaded(p, m, e);
                return Unit.INSTANCE;
            });
        });
    }

    private void onLoaded(Bitmap loadedPhoto, Bitmap loadedMask, RsError error) {
        // Cancellation is checked here, after decoding. A cancelled load with no error recycles
        // its bitmaps and calls neither done nor errorFinish.
        if (isCancelled() || error != null) {
            if (loadedPhoto != null) {
                loadedPhoto.recycle();
            }
            if (loadedMask != null) {
                loadedMask.recycle();
            }
            if (error != null) {
                errorFinish(error);
            }
            return;
        }
        this.photo = loadedPhoto;
        this.mask = loadedMask;
        done();
    }

    private static Bitmap decode(String folder, String name) throws IOException {
        String path = folder + "/" + name;
        // Example: folder "landscape/x" gives "landscape/x/photo.jpg", which has no "://" and no
        // leading slash, so it is read as an asset; "/data/x/photo.jpg" is read as a file.
        boolean asset = path.startsWith(ASSETS) || !(path.contains("://") || path.startsWith("/"));
        InputStream in;
        if (asset) {
            String assetPath = path.startsWith(ASSETS) ? path.substring(ASSETS.length()) : path;
            in = ApplicationContextAccess.getContext().getAssets().open(assetPath);
        } else {
            in = new FileInputStream(path.startsWith(FILE) ? path.substring(FILE.length()) : path);
        }
        // The stream is closed in every case, including when a null decode is turned into an
        // IOException.
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not an image: " + path);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
