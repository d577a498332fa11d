/*
 * Drives a debug photo flow for the main fragment. pickPhotoIfDebug launches a photo picker, and
 * the picked Uri goes to a PreparePhotoTask. The prepared JPEG is decoded and shown in a dialog.
 * Dismissing that dialog feeds the same bytes into a PhotoDecodeTask, whose result
 * PhotoDecodeListener shows in a second dialog. Nested and separate listener classes reach the
 * controller through static accessors. The controller also starts the guide in test mode and opens
 * a fixed landscape link.
 */
package yo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import java.util.Random;

import rs.lib.mp.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.skymask.PreparePhotoTask;
import rs.lib.mp.Config;
import rs.lib.mp.event.Event;

import yo.activity.guide.GuideController;
import yo.activity.guide.GuideRequest;
import yo.app.ActivityResultHelper;
import yo.host.ui.IntentUtils;
import yo.host.dialogs.PhotoDialogFactory;
import yo.valdero.core.source.UriImageSource;

public final class PhotoController {
    private final MainFragment fragment;
    private Random random;

    /**
     * Activity result callback registered by pickPhoto; forwards the picked Uri, if there is one,
     * to preparePhoto.
     */
    final class PickedListener extends Lambda implements Function1 {

        PickedListener() {
            super(1);
        }

        @Override
        public Object invoke(Object result) {
            onPicked((ActivityResultHelper.Result) result);
            return Unit.INSTANCE;
        }

        public final void onPicked(ActivityResultHelper.Result result) {
            Uri uri;
            // A null result is rejected with an exception, but a result whose data intent or Uri
            // is missing is silently ignored.
            if (result == null) {
                throw new IllegalStateException("Required value was null.");
            }
            Intent intent = result.data;
            if (intent != null && (uri = intent.getData()) != null) {
                PhotoController.onUriPicked(PhotoController.this, uri);
            }
        }
    }

    /**
     * Finish listener for a PreparePhotoTask; it keeps the task so it can read the JPEG bytes
     * after the task ends.
     */
    final class PreparedListener extends Lambda implements Function1 {
        private final PreparePhotoTask task;

        PreparedListener(PreparePhotoTask task) {
            super(1);
            this.task = task;
        }

        @Override
        public Object invoke(Object event) {
            invoke((Event) event);
            return Unit.INSTANCE;
        }

        public final void invoke(Event event) {
            // The toast reports whether bytes were produced; when they were not, nothing else
            // happens.
            Toast.makeText(PhotoController.getFragment(PhotoController.this).getActivity(), "Photo prepared: " + (this.task.getJpegBytes() != null), Toast.LENGTH_SHORT).show();
            byte[] jpegBytes = this.task.getJpegBytes();
            if (jpegBytes != null) {
                // BitmapFactory returns null for bytes it cannot decode, and that case reaches the
                // exception below.
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
                if (bitmap != null) {
                    Logger.log("TestController", "startPreparePhotoTask: finished with " + bitmap.getWidth() + "x" + bitmap.getHeight());
                    MainActivity mainActivity = PhotoController.getFragment(PhotoController.this).getMainActivity();
                    Intrinsics.checkNotNullExpressionValue(mainActivity, "fragment.mainActivity");
                    PhotoDialogFactory photoDialogFactory = new PhotoDialogFactory(mainActivity);
                    // On dismissal the preview bitmap is recycled, and the same bytes start the
                    // decode stage through onPhotoPrepared.
                    photoDialogFactory.setDismissCallback(new PreparedPhotoDismissCallback(bitmap, PhotoController.this, jpegBytes));
                    photoDialogFactory.createPhotoDialog(bitmap).show();
                    return;
                }
                throw new IllegalStateException("Required value was null.");
            }
        }
    }

    public PhotoController(MainFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
        this.random = new Random();
    }

    /**
     * Static accessors let the listener and callback classes reach the private fragment and the
     * private steps of a given controller.
     */
    public static final MainFragment getFragment(PhotoController controller) {
        return controller.fragment;
    }

    public static final void onUriPicked(PhotoController controller, Uri uri) {
        controller.preparePhoto(uri);
    }

    public static final void onPhotoPrepared(PhotoController controller, byte[] bytes) {
        controller.prepareBytes(bytes);
    }

    /**
     * Registers the result listener before launching the picker, so the picker's result is
     * delivered to it.
     */
    private final void pickPhoto() {
        ActivityResultHelper resultHelper = this.fragment.getActivityResultHelper();
        resultHelper.onResult.add(new PickedListener());
        Intent pickerIntent = IntentUtils.createPhotoPickerIntent();
        resultHelper.start(this.fragment, pickerIntent);
    }

    private final void preparePhoto(Uri uri) {
        // Fragment.getContext returns null while the fragment is detached; in that case the Uri is
        // dropped and no task starts.
        Context context = this.fragment.getContext();
        if (context != null) {
            PreparePhotoTask preparePhotoTask = new PreparePhotoTask(new UriImageSource(context, uri), 1920);
            // The listener is attached before start so the finish signal cannot be missed.
            preparePhotoTask.onFinishSignal.add(new PreparedListener(preparePhotoTask));
            preparePhotoTask.start();
        }
    }

    private final void prepareBytes(byte[] bytes) {
        // Second stage, run after the preview dialog closes; PhotoDecodeListener shows the
        // processed bitmap or a toast with the error.
        PhotoDecodeTask photoDecodeTask = new PhotoDecodeTask(bytes);
        photoDecodeTask.onFinishSignal.add(new PhotoDecodeListener(photoDecodeTask, this));
        photoDecodeTask.start();
    }

    public final void pickPhotoIfDebug() {
        // The picker flow is reachable only when Config.isDebug is set; otherwise the call does
        // nothing.
        if (Config.isDebug) {
            pickPhoto();
        }
    }

    /**
     * Builds a request from the fragment's guide controller and starts it with test mode, intro
     * skipping and forced start all enabled.
     */
    public final void openGuide() {
        GuideController guideController = this.fragment.getGuideController();
        GuideRequest request = new GuideRequest(guideController);
        request.testMode = true;
        request.skipIntro = true;
        request.forceStart = true;
        guideController.start(request);
    }

    public final void openLandscapeLink() {
        this.fragment.getUrlOpener().open("http://landscape.weather.example/l/americana#commento-c5d558bd51e139009346a83dca6390689ffbdf1d768d51d4771a63afd2b6b9e0");
    }

    public final void init() {}

    public final void dispose() {}
}
