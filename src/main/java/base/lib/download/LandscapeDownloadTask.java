package base.lib.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rs.lib.mp.RsError;
import rs.lib.mp.file.FileTask;

/**
 * Downloads a landscape file (by default named as the last segment of its url) into the
 * landscape's local folder, on a worker thread. A file already there is kept unless forceReload
 * is set. The file is written under a temporary name and renamed when complete, so a failed
 * download leaves no partial file; HTTP errors and network failures finish the task with an error.
 */
public class LandscapeDownloadTask extends FileTask<File> {
    public static final int TIMEOUT_MS = 15000;

    public final String url;
    public final File dir;
    private final String fileName;
    public boolean forceReload;

    public LandscapeDownloadTask(String url, File dir) {
        this(url, dir, null);
    }

    public LandscapeDownloadTask(String url, File dir, String fileName) {
        this.url = url;
        this.dir = dir;
        // ".../a/b.zip" gives "b.zip". A url ending in '/' gives an empty name and throws.
        this.fileName = fileName != null ? fileName : url.substring(url.lastIndexOf('/') + 1);
        if (this.fileName.isEmpty()) {
            throw new IllegalArgumentException("no file name in url " + url);
        }
        setName("LandscapeDownloadTask, url=" + url);
    }

    public File getFile() {
        return new File(dir, fileName);
    }

    @Override
    protected void doRun() {
        File file = getFile();
        // An existing file counts as complete, because only a fully written temporary file is ever
        // renamed to this name.
        if (file.isFile() && !forceReload) {
            setResult(file);
            return;
        }
        // isDirectory comes first because mkdirs returns false when the folder already exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new RsError("error", "Landscape download error", "can't create " + dir);
        }
        // The temporary file sits beside the target, so the rename stays within one folder.
        File tmp = new File(dir, fileName + ".download");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            // Any code other than 200, such as 206 or 304, is an error.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new RsError("loadError", "Landscape download error", "HTTP " + code + ", " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            // && binds before ||: the old file is deleted only if it exists. A failed delete or a
            // failed rename is an error.
            if (file.exists() && !file.delete() || !tmp.renameTo(file)) {
                throw new RsError("error", "Landscape download error", "can't write " + file);
            }
            setResult(file);
        } catch (IOException e) {
            // IOExceptions, timeouts included, finish as "loadError" with the url.
            throw new RsError("loadError", "Landscape download error", e + ", " + url);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Runs after success too. By then the rename has moved the temporary file, so nothing
            // is deleted.
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }
}
