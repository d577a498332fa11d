package yo.valdero.core;

import android.graphics.Bitmap;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeViewManifest;

/**
 * A photo landscape being edited: its info, and its photo and sky mask as far as they are loaded
 * (possibly smaller than the originals, see isFullSize()).
 */
public final class PhotoData {
    public final LandscapeInfo landscapeInfo;
    public Bitmap photo;
    public Bitmap mask;

    public PhotoData(LandscapeInfo landscapeInfo, Bitmap photo, Bitmap mask) {
        this.landscapeInfo = landscapeInfo;
        this.photo = photo;
        this.mask = mask;
    }

    /**
     * True when the photo is at least as large as the default view's manifest says the original is;
     * a manifest without a size (-1) knows of nothing larger, so the photo counts as full size.
     */
    public boolean isFullSize() {
        LandscapeViewManifest manifest = this.landscapeInfo.getDefaultView().getManifest();
        int width = manifest.getWidth();
        int height = manifest.getHeight();
        // Width or height at or below zero means the manifest gives no size.
        if (width <= 0 || height <= 0) {
            return true;
        }
        // Both sides must reach the manifest's size. For example, a 4000×3000 manifest with a
        // 2000×1500 photo gives false.
        return this.photo.getWidth() >= width && this.photo.getHeight() >= height;
    }
}
