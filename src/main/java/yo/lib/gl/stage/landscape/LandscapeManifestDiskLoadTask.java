/*
 * Loads a manifest by opening the manifest file inside the folder URL with the reader that fits
 * its scheme, reading all its text, then parsing it. Failures become an RsError with code
 * "loadError", with separate messages for a missing file, a read failure and a bad manifest, each
 * giving the url in its details. The result is set only after a successful parse.
 */
package yo.lib.gl.stage.landscape;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import rs.lib.mp.ApplicationContextAccess;
import rs.lib.mp.RsError;
import rs.lib.mp.file.FileTask;

/**
 * Reads and parses the manifest (landscape.ywlj) of a landscape folder on a worker thread. The
 * folder is a file:// path, an assets:// path (built-in) or a content:// folder. A missing file or
 * a bad manifest finishes the task with an error.
 */
public final class LandscapeManifestDiskLoadTask extends FileTask<LandscapeManifest> {
    private final Uri url;

    public LandscapeManifestDiskLoadTask(Uri url) {
        this.url = url;
        setName("LandscapeManifestDiskLoadTask, url=" + url);
    }

    public Uri getUrl() {
        return url;
    }

    @Override
    protected void doRun() {
        String text;
        // The stream is closed before parsing starts.
        try (InputStream in = open()) {
            text = LandscapeInfoCollection.readText(in);
        } catch (FileNotFoundException e) {
            throw new RsError("loadError", "Landscape manifest not found", url + ", " + e.getMessage());
        } catch (IOException e) {
            throw new RsError("loadError", "Landscape manifest read error", url + ", " + e);
        }
        try {
            setResult(LandscapeManifest.parse(text));
        } catch (RuntimeException e) {
            throw new RsError("loadError", "Landscape manifest error", url + ", " + e.getMessage());
        }
    }

    private InputStream open() throws IOException {
        String scheme = url.getScheme();
        String s = url.toString();
        if ("file".equalsIgnoreCase(scheme)) {
            String path = url.getPath();
            if (path == null) {
                throw new FileNotFoundException("no path");
            }
            return new FileInputStream(new File(path, LandscapeManifest.FILE_NAME));
        }
        if ("assets".equalsIgnoreCase(scheme)) {
            String path = s.substring(LandscapeInfo.SCHEME_ASSETS.length());
            return ApplicationContextAccess.getContext().getAssets().open(path + "/" + LandscapeManifest.FILE_NAME);
        }
        if ("content".equalsIgnoreCase(scheme)) {
            Uri file = Uri.withAppendedPath(url, LandscapeManifest.FILE_NAME);
            InputStream in = ApplicationContextAccess.getContext().getContentResolver().openInputStream(file);
            // openInputStream can return null; this case is reported as a missing file.
            if (in == null) {
                throw new FileNotFoundException(file.toString());
            }
            return in;
        }
        // Any other scheme, including http or none, is reported as not found.
        throw new FileNotFoundException("unexpected scheme, " + s);
    }
}
