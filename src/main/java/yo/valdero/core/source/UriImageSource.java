package yo.valdero.core.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image read through the content resolver from a Uri (content, file or resource).
 */
public final class UriImageSource {
    private final Context context;
    private final Uri uri;

    public UriImageSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    private InputStream open() throws IOException {
        InputStream in = this.context.getContentResolver().openInputStream(this.uri);
        // openInputStream may return null. It becomes a FileNotFoundException so callers handle
        // only IOException.
        if (in == null) {
            throw new FileNotFoundException("Can not open " + this.uri);
        }
        return in;
    }

    /** Width and height from the image header; an unreadable image throws. */
    public int[] readSize() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read and no pixels are allocated. decodeStream returns null here and
        // fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        try (InputStream in = open()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // A stream that isn't a decodable image leaves the sizes at or below zero.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + this.uri);
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Decodes the image, skipping pixels by the largest power of two that keeps its longer side at
     * least minSize (the caller scales the rest of the way). An unreadable image throws.
     */
    public Bitmap decode(int minSize) throws IOException {
        int[] size = readSize();
        int longer = Math.max(size[0], size[1]);
        int sampleSize = 1;
        // For example, longer 4000 and minSize 1000: 4000/2 = 2000 and 4000/4 = 1000 both pass,
        // 4000/8 = 500 stops, so sampleSize is 4 and the result is about 1000 px. An image already
        // smaller than minSize keeps sampleSize 1.
        while (longer / (sampleSize * 2) >= minSize) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        // The stream is opened again because the bounds pass used up the first one.
        try (InputStream in = open()) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // decodeStream returns null when the pixels can't be decoded.
        if (bitmap == null) {
            throw new IOException("Can not decode " + this.uri);
        }
        return bitmap;
    }
}
