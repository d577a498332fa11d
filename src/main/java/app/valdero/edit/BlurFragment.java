/*
 * Shows the sky-edge controls of the photo editor, where three sliders (outline, blur radius,
 * sampling) drive a masked blur preview of the photo. applyOutline derives a radius and a sampling
 * scale from the outline slider, writes both back into the other two sliders and rebuilds the
 * preview. The other two sliders rebuild the preview from their own values. For input that is not
 * full size, setupControls starts a PhotoLoader whose finish callback stores larger bitmaps and
 * posts an outline refresh. storeChanges writes the blur to the landscape manifest, and onDestroy
 * recycles the bitmaps and cancels a pending load.
 */
package app.valdero.edit;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

import rs.lib.mp.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import lib.android.ui.view.util.ViewUtils;

import rs.lib.mp.MpRuntime;
import rs.lib.mp.event.Event;
import rs.lib.mp.locale.Localization;
import rs.lib.mp.task.Task;

import yo.app.R;
import yo.lib.gl.stage.landscape.LandscapeViewInfo;
import yo.valdero.core.PhotoData;

public class BlurFragment extends EditorFragment {
    @SuppressWarnings("unused")
    static public final Companion companion = new Companion(null);
    /**
     * Holds the loaded full-size bitmaps; until they are set, getPhoto and getMask fall back to
     * the PhotoData bitmaps.
     */
    private final PreviewBitmaps bitmaps;
    /**
     * Non-null only while a full-size load runs, which blocks a second load and lets onDestroy
     * cancel it.
     */
    private PhotoLoader loadTask;
    /**
     * One instance is reused for every preview; both values start as NaN until updatePreview sets
     * them.
     */
    private final EditorFragment.EditParams previewParams;

    public static final class PreviewBitmaps {
        private Bitmap photo;
        private Bitmap mask;

        PreviewBitmaps() {
        }

        /**
         * Recycles whichever of the two bitmaps has been set and skips null ones.
         */
        public final void release() {
            Bitmap bitmap = this.photo;
            if (bitmap != null) {
                bitmap.recycle();
            }
            Bitmap bitmap2 = this.mask;
            if (bitmap2 != null) {
                bitmap2.recycle();
            }
        }

        public final Bitmap getMask() {
            return this.mask;
        }

        public final Bitmap getPhoto() {
            return this.photo;
        }

        public final void setMask(Bitmap bitmap) {
            this.mask = bitmap;
        }

        public final void setPhoto(Bitmap bitmap) {
            this.photo = bitmap;
        }
    }

    /**
     * Wraps the refresh as a Kotlin Function0 so it can be posted to the main thread.
     */
    private static final class RefreshOutlineAction implements Function0<Unit> {
        final BlurFragment fragment;

        RefreshOutlineAction(BlurFragment blurFragment) {
            this.fragment = blurFragment;
        }

        @Override
        public Unit invoke() {
            BlurFragment.refreshOutline(this.fragment);
            return Unit.INSTANCE;
        }
    }

    public BlurFragment() {
        super("BlurFragment");
        setMode(EditorFragment.EditMode.MODE_BLUR);
        this.previewParams = new EditorFragment.EditParams(Float.NaN, Float.NaN);
        this.bitmaps = new PreviewBitmaps();
    }

    /**
     * Static accessor used by the anonymous load callback.
     */
    public static final PreviewBitmaps getBitmaps(BlurFragment blurFragment) {
        return blurFragment.bitmaps;
    }

    public static final void refreshOutline(BlurFragment blurFragment) {
        // A view destroyed meanwhile has nothing to refresh; setupControls applies the outline
        // when it comes back.
        if (blurFragment.getView() != null) {
            blurFragment.applyOutline();
        }
    }

    public static final void setLoadTask(BlurFragment blurFragment, PhotoLoader photoLoader) {
        blurFragment.loadTask = photoLoader;
    }

    /**
     * Only user drags count as edits; the slider writes in applyOutline arrive with fromUser false
     * and are ignored, so applyOutline does not re-enter itself.
     */
    private static final void onOutlineSliderChanged(final BlurFragment fragment, Slider slider, float value, boolean fromUser) {
        if (fromUser) {
            fragment.setHasChanges(true);
            fragment.applyOutline();
        }
    }

    /**
     * A user change rebuilds the preview from this slider's radius together with the current
     * sampling.
     */
    private static final void onBlurRadiusSliderChanged(final BlurFragment fragment, Slider slider, float value, boolean fromUser) {
        if (fromUser) {
            fragment.setHasChanges(true);
            fragment.updatePreviewFromRadius();
        }
    }

    private static final void onSamplingSliderChanged(final BlurFragment fragment, Slider slider, float value, boolean fromUser) {
        if (fromUser) {
            fragment.setHasChanges(true);
            fragment.updatePreviewFromSampling();
        }
    }

    private final Slider getBlurRadiusSlider() {
        return (Slider) getRootView().findViewById(R.id.blur_radius);
    }

    // Slider value 0..1 maps to a blur radius of 1..25
    private final float getBlurRadius() {
        return (getBlurRadiusSlider().getValue() * 24.0f) + 1.0f;
    }

    private final Slider getSamplingSlider() {
        return (Slider) getRootView().findViewById(R.id.blur_sampling);
    }

    private final float getSampling() {
        // With the 0.1..1 range set in setupControls, sampling spans 0.09..0.9; for example, 0.5
        // gives 0.45.
        return getSamplingSlider().getValue() * 0.9f;
    }

    private final View getBottomControlsContainer() {
        return getRootView().findViewById(R.id.blur_container);
    }

    /**
     * Prefers the loaded full-size mask and otherwise uses the mask in the PhotoData.
     */
    private final Bitmap getMask() {
        Bitmap mask = bitmaps.getMask();
        if (mask == null) {
            mask = getPhotoData().mask;
        }
        return mask;
    }

    private final Slider getOutlineSlider() {
        return (Slider) getBottomControlsContainer().findViewById(R.id.outline);
    }

    private final TextView getTitleView() {
        return (TextView) getBottomControlsContainer().findViewById(R.id.title);
    }

    private final Bitmap getPhoto() {
        Bitmap photo = bitmaps.getPhoto();
        if (photo == null) {
            photo = getPhotoData().photo;
        }
        return photo;
    }

    /**
     * Throws once the view is gone, and every slider getter goes through it, so they are valid
     * only while the view exists.
     */
    private final View getRootView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Required value was null.");
        }
        return view;
    }

    private final View getCropViewContainer() {
        return getRootView().findViewById(R.id.crop_view_container);
    }

    /**
     * Must not run while another load is pending, because the check below throws in that case. The
     * progress indicator stays visible until the callback hides it.
     */
    private final void loadFullSizePhotoAndMask() {
        Logger.d(this.logTag, "loadFullSizePhotoAndMask");
        showProgress();
        if (this.loadTask != null) {
            throw new IllegalStateException("Check failed.");
        }
        final PhotoLoader photoLoader = new PhotoLoader(getPhotoData().landscapeInfo.getDefaultView());
        final Function1<Event, Unit> onLoaded = new Function1<Event, Unit>() {
            @Override
            public Unit invoke(Event event) {
                Logger.d(BlurFragment.this.logTag, "loadFullSizePhotoAndMask: loaded");
                BlurFragment.this.hideProgress();
                BlurFragment.getBitmaps(BlurFragment.this).setPhoto(photoLoader.getPhoto());
                BlurFragment.getBitmaps(BlurFragment.this).setMask(photoLoader.getMask());
                // The refresh is posted rather than run inline, so the outline is reapplied on the
                // main thread, if the view is still there.
                MpRuntime.getMainThread().post(new BlurFragment.RefreshOutlineAction(BlurFragment.this));
                BlurFragment.setLoadTask(BlurFragment.this, null);
                return Unit.INSTANCE;
            }
        };
        // The listener is attached and loadTask is set before start, so the finish is observed and
        // onDestroy can cancel the running task.
        photoLoader.onFinishSignal.add(onLoaded);
        this.loadTask = photoLoader;
        photoLoader.start();
    }

    /**
     * Reads both sliders, so the preview reflects the current sampling as well as the radius.
     */
    private final void updatePreviewFromRadius() {
        updatePreview(getBlurRadius(), getSampling());
    }

    /**
     * Reads both sliders in the same way as the radius path.
     */
    private final void updatePreviewFromSampling() {
        updatePreview(getBlurRadius(), getSampling());
    }

    // Derives blur radius and sampling scale from the outline slider
    private final void applyOutline() {
        float value = getOutlineSlider().getValue();
        Logger.d(this.logTag, "onApplyOutline: outline=" + value);
        // Worked example: outline 0.5 gives radius 13 (blur slider 0.5) and scale 0.15 (sampling
        // slider about 0.167). Outline 0 gives radius 1 and scale 0.2, and outline 1 gives radius
        // 25 and scale 0.1.
        float radius = (value * 24.0f) + 1.0f;
        getBlurRadiusSlider().setValue((radius - 1.0f) / 24.0f);
        float scale = 0.2f - (0.1f * value);
        getSamplingSlider().setValue(scale / 0.9f);
        updatePreview(radius, scale);
    }

    private final void updatePreview(float radius, float scale) {
        Logger.d(this.logTag, "updatePreview: scale=" + scale + ", radius=" + radius);
        this.previewParams.setRadius(radius);
        this.previewParams.setScale(scale);
        // A NaN radius, or one that truncates to 1 (below 2, such as 1.9), means no blur, so the
        // preview is built with null params.
        setPreview((Float.isNaN(radius) || ((int) radius) == 1) ? createPreview(getPhoto(), getMask(), null) : createPreview(getPhoto(), getMask(), this.previewParams));
    }

    @Override
    protected void setupControls() {
        ViewUtils.setVisible(getBottomControlsContainer(), true);
        ViewUtils.setVisible(getCropViewContainer(), false);
        PhotoData photoData = getPhotoData();
        if (photoData == null) {
            return;
        }
        // A NaN value in the manifest is treated as 0, so the outline slider then starts at 0.
        float maskBlurRadius = photoData.landscapeInfo.getDefaultView().getManifest().getMaskBlurRadius();
        if (Float.isNaN(maskBlurRadius)) {
            maskBlurRadius = 0.0f;
        }
        getTitleView().setText(Localization.get("Sky edge"));
        // The expression equals the stored value, which storeChanges saved from the blur-radius
        // slider position; applyOutline sets that slider to the outline value, so the two
        // positions match.
        getOutlineSlider().setValue((maskBlurRadius * 24.0f) / 24.0f);
        getOutlineSlider().addOnChangeListener((slider, value, fromUser) -> onOutlineSliderChanged(this, slider, value, fromUser));
        getOutlineSlider().setLabelBehavior(LabelFormatter.LABEL_GONE);
        getBlurRadiusSlider().addOnChangeListener((slider, value, fromUser) -> onBlurRadiusSliderChanged(this, slider, value, fromUser));
        // The range is set before applyOutline writes into this slider; its values of roughly
        // 0.111..0.222 fall inside it.
        getSamplingSlider().setValueFrom(0.1f);
        getSamplingSlider().setValueTo(1.0f);
        getSamplingSlider().addOnChangeListener((slider, value, fromUser) -> onSamplingSliderChanged(this, slider, value, fromUser));
        // Syncs the radius and sampling sliders and builds the first preview from whichever
        // bitmaps are available now.
        applyOutline();
        // Full-size input needs no reload, nor does a view made again while the load still runs;
        // otherwise the preview first uses the smaller bitmaps and is refreshed after loading.
        if (photoData.isFullSize() || this.loadTask != null) {
            return;
        }
        loadFullSizePhotoAndMask();
    }

    @Override
    protected void storeChanges() {
        PhotoData photoData = getPhotoData();
        if (photoData == null) {
            return;
        }
        LandscapeViewInfo defaultView = photoData.landscapeInfo.getDefaultView();
        // Real blur needs a radius of at least 2, which is a slider value of at least 1/24; for
        // example, a slider value of 0.04 gives radius 1.96, which truncates to 1, so the blur is
        // reset.
        if (((int) getBlurRadius()) > 1) {
            // Slider positions (0..1) are stored, not the derived radius and scale.
            defaultView.getManifest().setMaskBlurRadius(getBlurRadiusSlider().getValue());
            defaultView.getManifest().setMaskBlurScale(getSamplingSlider().getValue());
        } else {
            defaultView.getManifest().resetMaskBlur();
        }
        Logger.d(this.logTag, "doStoreChanges: fScale=" + getSamplingSlider().getValue() + ", fRadius=" + getBlurRadiusSlider().getValue());
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before cancel, so a late finish cannot store bitmaps or post a
        // refresh into a destroyed fragment.
        this.bitmaps.release();
        Task task = this.loadTask;
        if (task != null) {
            task.onFinishSignal.removeAll();
            task.cancel();
            this.loadTask = null;
        }
        super.onDestroy();
    }

    /**
     * Holds no members; the marker constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
