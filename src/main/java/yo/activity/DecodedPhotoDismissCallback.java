/*
 * Zero-argument Kotlin function used as a photo dialog dismiss callback; invoking it recycles the
 * shown bitmap, so that bitmap must not be drawn after dismissal.
 */
package yo.activity;

import android.graphics.Bitmap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DecodedPhotoDismissCallback extends Lambda implements Function0 {
    final Bitmap bitmap;

    @Override
    public Object invoke() {
        onDismiss();
        return Unit.INSTANCE;
    }

    public final void onDismiss() {
        bitmap.recycle();
    }

    DecodedPhotoDismissCallback(Bitmap bitmap) {
        super(0);
        this.bitmap = bitmap;
    }
}
