/*
 * Finish listener for a PhotoDecodeTask: it shows the decoded bitmap in a photo dialog that
 * recycles the bitmap on dismissal, and it toasts the task's error, if any.
 */
package yo.activity;

import android.graphics.Bitmap;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.locale.Localization;

import yo.host.dialogs.PhotoDialogFactory;

final class PhotoDecodeListener extends Lambda implements Function1 {
    final PhotoDecodeTask task;
    final PhotoController controller;

    @Override
    public Object invoke(Object event) {
        invoke((Event) event);
        return Unit.INSTANCE;
    }

    public final void invoke(Event event) {
        Bitmap result = this.task.getResult();
        // A null result means processing or decoding produced nothing, so no dialog is shown.
        if (result != null) {
            MainActivity mainActivity = PhotoController.getFragment(this.controller).getMainActivity();
            Intrinsics.checkNotNullExpressionValue(mainActivity, "fragment.mainActivity");
            PhotoDialogFactory photoDialogFactory = new PhotoDialogFactory(mainActivity);
            photoDialogFactory.setDismissCallback(new DecodedPhotoDismissCallback(result));
            photoDialogFactory.createPhotoDialog(result).show();
        }
        // The error is checked independently of the result, so a task that has both shows the
        // dialog and the toast.
        RsError error = this.task.getError();
        if (error != null) {
            MainActivity mainActivity = PhotoController.getFragment(this.controller).getMainActivity();
            // The toast text is the localized word for error, a colon and the error's internal
            // message.
            Toast.makeText(mainActivity, Localization.get("Error") + ":" + error.getInternalMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    PhotoDecodeListener(PhotoDecodeTask photoDecodeTask, PhotoController photoController) {
        super(1);
        this.task = photoDecodeTask;
        this.controller = photoController;
    }
}
