package app.skymask;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import rs.lib.mp.task.ResultTask;

import yo.valdero.core.source.UriImageSource;

/**
 * Makes a photo ready for the sky-mask processor on a worker thread: reads it, scales it down so
 * that its longer side is at most maxSize (smaller photos keep their size) and encodes it as JPEG.
 * An unreadable photo finishes the task with an error and no bytes.
 */
public final class PreparePhotoTask extends ResultTask<byte[]> {
    public static final int JPEG_QUALITY = 90;

    private final UriImageSource source;
    private final int maxSize;

    public PreparePhotoTask(UriImageSource source, int maxSize) {
        this.source = source;
        this.maxSize = maxSize;
    }

    public byte[] getJpegBytes() {
        return getResult();
    }

    @Override
    protected void doRun() {
        Bitmap bitmap;
        try {
            // The size check below does not rely on decode having kept within maxSize.
            bitmap = this.source.decode(this.maxSize);
        } catch (IOException e) {
            // Unchecked, so the failure leaves doRun and ends the task with an error.
            throw new UncheckedIOException(e);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: a 4000x3000 photo with maxSize 1000 gives scale 0.25 and a 1000x750 result.
        float scale = this.maxSize / (float) Math.max(width, height);
        if (scale < 1f) {
            // Math.max(1, ...) keeps a very thin photo from rounding a side down to 0.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
            // The full-size bitmap is freed as soon as the scaled copy exists.
            bitmap.recycle();
            bitmap = scaled;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        // Freed once encoded; only the JPEG bytes are kept.
        bitmap.recycle();
        setResult(out.toByteArray());
    }
}
