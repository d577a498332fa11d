/*
 * Runs a Picasso request synchronously and returns its bitmap, or logs the throwable and returns
 * null on any failure.
 */
package yo.host.ui;

import android.graphics.Bitmap;

import com.squareup.picasso.RequestCreator;

import rs.lib.mp.Logger;

public final class PicassoKt {
    public static final Bitmap getBitmapOrNull(RequestCreator requestCreator) {
        try {
            return requestCreator.get();
        } catch (Throwable t) {
            Logger.log("Picasso get error: " + t);
            return null;
        }
    }
}
