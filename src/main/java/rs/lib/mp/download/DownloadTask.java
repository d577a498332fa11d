package rs.lib.mp.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import kotlin.Unit;

import rs.lib.mp.Console;
import rs.lib.mp.RsError;
import rs.lib.mp.locale.Localization;
import rs.lib.mp.task.Task;

/**
 * Downloads a URL as text on a worker thread and finishes on the task's thread. An HTTP status
 * outside 200..299 or an I/O failure finishes it with an error. A retry download skips caches.
 */
public class DownloadTask extends Task {
    public static final int CONNECT_TIMEOUT_MS = 15000;
    public static final int READ_TIMEOUT_MS = 30000;

    private final String url;
    private boolean retry;
    private volatile URLConnection connection;
    private String text;

    public DownloadTask(String url) {
        this.url = url;
        setName("DownloadTask, url=" + url);
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    /** The downloaded text, set when the task finished successfully. */
    public String getText() {
        return text;
    }

    @Override
    protected void doStart() {
        runInBackground(() -> {
            String body = null;
            RsError error = null;
            try {
                URLConnection c = new URL(url).openConnection();
                connection = c;
                c.setConnectTimeout(CONNECT_TIMEOUT_MS);
                c.setReadTimeout(READ_TIMEOUT_MS);
                c.setUseCaches(!retry);
                if (c instanceof HttpURLConnection) {
                    int code = ((HttpURLConnection) c).getResponseCode();
                    if (code < 200 || code > 299) {
                        error = new RsError("httpError", Localization.INSTANCE.translate("Network error"),
                                "HTTP " + code + ", url=" + url);
                    }
                }
                if (error == null) {
                    try (InputStream in = c.getInputStream()) {
                        body = readAll(in);
                    }
                }
            } catch (IOException e) {
                if (!isCancelled()) {
                    Console.warn("DownloadTask failed, url=" + url + ", " + e);
                }
                error = new RsError("ioError", Localization.INSTANCE.translate("Network error"), e.toString());
            } finally {
                URLConnection c = connection;
                if (c instanceof HttpURLConnection) {
                    ((HttpURLConnection) c).disconnect();
                }
                connection = null;
            }
            final String resultText = body;
            final RsError resultError = error;
            getThreadController().post(() -> {
                onLoaded(resultText, resultError);
                return Unit.INSTANCE;
            });
        });
    }

    private void onLoaded(String body, RsError error) {
        if (isFinished()) {
            return;
        }
        if (error != null) {
            errorFinish(error);
            return;
        }
        text = body;
        done();
    }

    @Override
    protected void doCancel() {
        URLConnection c = connection;
        if (c instanceof HttpURLConnection) {
            ((HttpURLConnection) c).disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
