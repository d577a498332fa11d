/*
 * ResultTask that runs the bytes through PhotoProcessor and decodes the output into a Bitmap,
 * which getResult exposes once the task has run.
 */
package yo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.skymask.PhotoProcessor;

import rs.lib.mp.task.ResultTask;

public final class PhotoDecodeTask extends ResultTask<Bitmap> {
    private Bitmap bitmap;
    final byte[] bytes;

    PhotoDecodeTask(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public Bitmap getResult() {
        return this.bitmap;
    }

    @Override
    public void doRun() {
        PhotoProcessor processor = new PhotoProcessor();
        byte[] processed = processor.process(this.bytes);
        // If processing yields null, or decoding fails and returns null, the bitmap field stays
        // null and getResult returns null.
        if (processed != null) {
            setBitmap(BitmapFactory.decodeByteArray(processed, 0, processed.length));
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
