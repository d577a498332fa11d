/*
 * Dismiss callback for the prepared-photo preview: it frees the preview bitmap, then hands the
 * original JPEG bytes back to the controller to start the decode stage.
 */
package yo.activity;

import android.graphics.Bitmap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PreparedPhotoDismissCallback extends Lambda implements Function0 {
    final Bitmap bitmap;
    final PhotoController controller;
    final byte[] bytes;

    @Override
    public Object invoke() {
        onDismiss();
        return Unit.INSTANCE;
    }

    public final void onDismiss() {
        // Only the bitmap is recycled; the byte array is still passed on for the next task.
        bitmap.recycle();
        PhotoController.onPhotoPrepared(controller, bytes);
    }

    PreparedPhotoDismissCallback(Bitmap bitmap, PhotoController controller, byte[] bytes) {
        super(0);
        this.bitmap = bitmap;
        this.controller = controller;
        this.bytes = bytes;
    }
}
