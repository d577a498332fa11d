package app.valdero.edit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import lib.android.ui.view.util.ViewUtils;

import yo.app.R;
import yo.valdero.core.PhotoData;

/**
 * Base of the photo editor screens: it holds the photo being edited, shows the preview and the
 * controls of its mode (blur: the bottom blur controls; crop: the crop view), and stores the
 * changes when the host applies them. The preview is the photo with its sky mask as transparency
 * (mask: white ground, black sky, grey between; its own alpha multiplies), the mask optionally
 * softened first.
 */
public class EditorFragment extends Fragment {
    /**
     * Chooses which controls setupControls() shows.
     */
    public enum EditMode {
        MODE_BLUR,
        MODE_CROP
    }

    /**
     * How the mask is softened: it is sampled down to scale (0..1] of its size, blurred there with
     * a box of the given radius (in sampled pixels) and sampled back up.
     */
    public static final class EditParams {
        /**
         * Cast to an int when used, so a value below 1 leaves the mask unblurred.
         */
        private float radius;
        /**
         * Clamped to 0..1 when used. 0 samples the mask down to 1x1.
         */
        private float scale;

        public EditParams(float radius, float scale) {
            this.radius = radius;
            this.scale = scale;
        }

        public float getRadius() {
            return this.radius;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public float getScale() {
            return this.scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }
    }

    protected final String logTag;
    private EditMode mode;
    private PhotoData photoData;
    private boolean hasChanges;
    /**
     * The preview shown now. It is owned here and recycled when replaced or on destroy.
     */
    private Bitmap preview;

    public EditorFragment(String logTag) {
        this.logTag = logTag;
    }

    public final void setMode(EditMode mode) {
        this.mode = mode;
    }

    /**
     * Set by the host before the fragment's view is created.
     */
    public final void setPhotoData(PhotoData photoData) {
        this.photoData = photoData;
    }

    public final PhotoData getPhotoData() {
        return this.photoData;
    }

    public final void setHasChanges(boolean hasChanges) {
        this.hasChanges = hasChanges;
    }

    public final boolean hasChanges() {
        return this.hasChanges;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_editor_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only once the view exists, since setupControls reads it with requireView().
        setupControls();
    }

    /**
     * Shows the controls of the mode and the unsoftened preview.
     */
    protected void setupControls() {
        View root = requireView();
        // Any mode other than crop, including none set, shows the blur controls.
        boolean crop = this.mode == EditMode.MODE_CROP;
        ViewUtils.setVisible(root.findViewById(R.id.blur_container), !crop);
        ViewUtils.setVisible(root.findViewById(R.id.crop_view_container), crop);
        if (this.photoData != null) {
            // Passing null params uses the mask as it is, only fitted to the photo's size.
            setPreview(createPreview(this.photoData.photo, this.photoData.mask, null));
        }
    }

    /**
     * Writes the changes into the landscape; the crop mode keeps no settings of its own, so here
     * there is nothing to write. Modes with settings override it.
     */
    protected void storeChanges() {
    }

    protected final void showProgress() {
        View view = getView();
        // With no view (before it is created or after it is destroyed), there is nothing to show.
        if (view != null) {
            ViewUtils.setVisible(view.findViewById(R.id.progress), true);
        }
    }

    protected final void hideProgress() {
        View view = getView();
        if (view != null) {
            ViewUtils.setVisible(view.findViewById(R.id.progress), false);
        }
    }

    /**
     * Shows the bitmap as the preview; the fragment owns it from now on and frees the one shown
     * before.
     */
    protected final void setPreview(Bitmap bitmap) {
        // The new bitmap is shown before the old one is recycled, so the view never draws a
        // recycled bitmap.
        Bitmap old = this.preview;
        this.preview = bitmap;
        View view = getView();
        if (view != null) {
            ImageView image = view.findViewById(R.id.preview);
            image.setImageBitmap(bitmap);
        }
        // Setting the same bitmap again must not recycle the one now shown.
        if (old != null && old != bitmap) {
            old.recycle();
        }
    }

    /**
     * A new bitmap of the photo's size: the photo's colours with the mask (fitted to the photo's
     * size, softened by params when given) as alpha.
     */
    protected final Bitmap createPreview(Bitmap photo, Bitmap mask, EditParams params) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        int[] maskPixels = new int[maskWidth * maskHeight];
        // Read in full at the mask's own size, which may differ from the photo's.
        mask.getPixels(maskPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
        int[] alpha = new int[maskPixels.length];
        for (int i = 0; i < maskPixels.length; i++) {
            int p = maskPixels[i];
            // Mask alpha times its red channel; a grey mask has equal channels. +127 rounds to the
            // nearest value. Opaque white gives 255, and opaque 0x80 grey or half-transparent
            // white both give 128.
            alpha[i] = ((p >>> 24) * ((p >> 16) & 0xFF) + 127) / 255;
        }
        if (params != null) {
            // A scale above 1 acts as 1 and keeps the size, so resample returns the same array.
            float scale = Math.max(0.0f, Math.min(1.0f, params.getScale()));
            int sampledWidth = Math.max(1, Math.round(maskWidth * scale));
            int sampledHeight = Math.max(1, Math.round(maskHeight * scale));
            alpha = resample(alpha, maskWidth, maskHeight, sampledWidth, sampledHeight);
            // The radius is truncated, so 2.9 blurs with radius 2.
            alpha = boxBlur(alpha, sampledWidth, sampledHeight, (int) params.getRadius());
            // The final resampling starts from the sampled size.
            maskWidth = sampledWidth;
            maskHeight = sampledHeight;
        }
        // Fits the mask to the photo, one alpha per photo pixel, so the loop below indexes both
        // arrays alike.
        alpha = resample(alpha, maskWidth, maskHeight, width, height);
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int photoAlpha = pixels[i] >>> 24;
            // Keeps the colour bits and multiplies the alphas: photo alpha 255 with mask 128 gives
            // 128. setPixels takes non-premultiplied colours, so RGB is left as it is.
            pixels[i] = (pixels[i] & 0x00FFFFFF) | (((photoAlpha * alpha[i] + 127) / 255) << 24);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Bilinear resampling of a one-channel image; the same size gives the same array back.
     */
    private static int[] resample(int[] src, int srcWidth, int srcHeight, int width, int height) {
        // Returns the same array, not a copy; the callers here do not write into it.
        if (srcWidth == width && srcHeight == height) {
            return src;
        }
        int[] out = new int[width * height];
        // Source pixels per output pixel: shrinking 400 to 100 gives 4.
        float sx = (float) srcWidth / width;
        float sy = (float) srcHeight / height;
        for (int y = 0; y < height; y++) {
            // Matches pixel centres using +0.5 and -0.5. The clamp at 0 keeps the first row from
            // reading before the image.
            float fy = Math.max(0.0f, (y + 0.5f) * sy - 0.5f);
            int y0 = Math.min((int) fy, srcHeight - 1);
            // At the bottom edge, y1 repeats the last row.
            int y1 = Math.min(y0 + 1, srcHeight - 1);
            // Weight of row y1; where y0 and y1 are the same row it has no effect.
            float wy = fy - y0;
            for (int x = 0; x < width; x++) {
                float fx = Math.max(0.0f, (x + 0.5f) * sx - 0.5f);
                int x0 = Math.min((int) fx, srcWidth - 1);
                int x1 = Math.min(x0 + 1, srcWidth - 1);
                float wx = fx - x0;
                float top = src[y0 * srcWidth + x0] * (1 - wx) + src[y0 * srcWidth + x1] * wx;
                float bottom = src[y1 * srcWidth + x0] * (1 - wx) + src[y1 * srcWidth + x1] * wx;
                // Mixing values in 0..255 and rounding keeps the result in 0..255.
                out[y * width + x] = Math.round(top * (1 - wy) + bottom * wy);
            }
        }
        return out;
    }

    /**
     * Box blur of a one-channel image, rows then columns; the box is cut at the edges and averages
     * what is inside. A radius below 1 leaves the image as it is.
     */
    private static int[] boxBlur(int[] src, int width, int height, int radius) {
        if (radius < 1) {
            return src;
        }
        // Horizontal pass into rows, then vertical pass into out. Apart from integer rounding,
        // this equals one 2D box cut at the edges. src is left untouched.
        int[] rows = new int[src.length];
        for (int y = 0; y < height; y++) {
            // Row y starts at y * width and steps by 1.
            blurLine(src, rows, y * width, 1, width, radius);
        }
        int[] out = new int[src.length];
        for (int x = 0; x < width; x++) {
            // Column x starts at x and steps by width.
            blurLine(rows, out, x, width, height, radius);
        }
        return out;
    }

    private static void blurLine(int[] src, int[] dst, int start, int step, int length, int radius) {
        // Prefix sums give each window's sum with one subtraction, so the cost does not grow with
        // the radius.
        long[] prefix = new long[length + 1];
        for (int i = 0; i < length; i++) {
            prefix[i + 1] = prefix[i] + src[start + i * step];
        }
        for (int i = 0; i < length; i++) {
            // The window is cut at the ends: with radius 2, index 0 averages indices 0..2, three
            // values.
            int from = Math.max(0, i - radius);
            int to = Math.min(length - 1, i + radius);
            // Integer division rounds down: 1, 2 and 2 average to 1.
            dst[start + i * step] = (int) ((prefix[to + 1] - prefix[from]) / (to - from + 1));
        }
    }

    @Override
    public void onDestroy() {
        Bitmap bitmap = this.preview;
        // Cleared before recycling, so a later setPreview finds no old bitmap to recycle again.
        this.preview = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
        super.onDestroy();
    }
}
