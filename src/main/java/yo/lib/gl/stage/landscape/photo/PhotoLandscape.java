package yo.lib.gl.stage.landscape.photo;

import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.LandscapeViewManifest;

/**
 * A landscape made of a photo (its folder holds the manifest and the picture). The photo covers
 * the viewport: it is scaled by the larger of viewport / photo width and height and centred; the
 * GL renderer is a stand-in, so the photo is a placeholder container of the photo's size.
 */
public class PhotoLandscape extends Landscape {
    /**
     * Holds parseShortId so the static parseShortId can delegate to it.
     */
    public static final Companion Companion = new Companion();
    /** Photo size when the manifest gives none. */
    public static final int DEFAULT_PHOTO_WIDTH = 1024;
    public static final int DEFAULT_PHOTO_HEIGHT = 768;

    private PhotoPart photoPart;

    public static String parseShortId(String id) {
        return Companion.parseShortId(id);
    }

    @Override
    protected void doInit() {
        PhotoView view = new PhotoView(this);
        setView(view);
        photoPart = new PhotoPart();
        view.landPart.add(photoPart);
    }

    public final PhotoPart getPhotoPart() {
        return photoPart;
    }

    public final int getPhotoWidth() {
        // A missing info, missing manifest or non-positive width all fall back to
        // DEFAULT_PHOTO_WIDTH.
        LandscapeViewManifest m = getView().getInfo() != null ? getView().getInfo().getManifest() : null;
        return m != null && m.getWidth() > 0 ? m.getWidth() : DEFAULT_PHOTO_WIDTH;
    }

    public final int getPhotoHeight() {
        LandscapeViewManifest m = getView().getInfo() != null ? getView().getInfo().getManifest() : null;
        return m != null && m.getHeight() > 0 ? m.getHeight() : DEFAULT_PHOTO_HEIGHT;
    }

    /** The view scales the photo (vector scale) to cover the viewport. */
    public static final class PhotoView extends LandscapeView {
        PhotoView(PhotoLandscape landscape) {
            super(landscape);
        }

        @Override
        protected void doLayout() {
            PhotoLandscape landscape = (PhotoLandscape) getLandscape();
            float w = getWidth();
            float h = getHeight();
            // Until the view has a size there is nothing to cover, and a zero size would give a
            // scale of 0.
            if (w <= 0f || h <= 0f) {
                return;
            }
            // Cover, not fit: the larger ratio wins and the overflow is cropped. Example: viewport
            // 1080×1920 and photo 1024×768 give ratios 1.05 and 2.5, so scale 2.5 and the photo is
            // 2560×1920.
            float scale = Math.max(w / landscape.getPhotoWidth(), h / landscape.getPhotoHeight());
            setVectorScale(scale);
            PhotoPart part = landscape.getPhotoPart();
            // photo is null before doAttach and after doDetach.
            if (part != null && part.photo != null) {
                part.photo.setScale(scale);
                // Centred, so the overflow is cut evenly from both sides. In the example, x =
                // (1080 − 2560) / 2 = −740.
                part.photo.setX((w - landscape.getPhotoWidth() * scale) / 2f);
                part.photo.setY((h - landscape.getPhotoHeight() * scale) / 2f);
            }
        }
    }

    /** The photo on the land. */
    public static final class PhotoPart extends LandscapePart {
        DisplayObjectContainer photo;

        PhotoPart() {
            super("photo");
        }

        @Override
        protected void doAttach() {
            photo = new DisplayObjectContainer();
            photo.name = "photo";
            // Index 0 puts the photo under every other child of the part's container.
            getContainer().addChildAt(photo, 0);
        }

        @Override
        protected void doDetach() {
            // Expects doAttach to have run. Nulling photo makes doLayout skip it from then on.
            photo.dispose();
            photo = null;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The short id of a landscape: the last segment of its path or address (query and
         * trailing slashes left out), or the id itself when it has no slash.
         */
        public String parseShortId(String id) {
            String s = id;
            // Query and fragment are cut before trailing slashes are stripped. Example:
            // "landscapes/abc/?v=2" gives "landscapes/abc", and then "abc".
            int cut = s.indexOf('?');
            if (cut != -1) {
                s = s.substring(0, cut);
            }
            cut = s.indexOf('#');
            if (cut != -1) {
                s = s.substring(0, cut);
            }
            while (s.endsWith("/")) {
                s = s.substring(0, s.length() - 1);
            }
            String shortId = s.substring(s.lastIndexOf('/') + 1);
            if (shortId.isEmpty() || shortId.endsWith(":")) {
                throw new IllegalArgumentException("no short id in landscape id \"" + id + "\"");
            }
            return shortId;
        }
    }
}
