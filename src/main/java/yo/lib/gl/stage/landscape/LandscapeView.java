package yo.lib.gl.stage.landscape;

import app.core.lib.view.stage.sky.model.SkyModel;

import rs.lib.Projector;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Point;

import yo.lib.gl.stage.sky.ClassicSkyPart;

/**
 * The visible side of a landscape: a part holding, from back to front, the sky, the sun glow, the
 * land and the precipitation. It knows the vector scale of the art, the parallax set-up, the
 * projector of 3d actors and the sky line used to hide the sun.
 */
public class LandscapeView extends LandscapePart {
    public ClassicSkyPart skyPart;
    public final SunGlowBoxPart sunGlowPart;
    public final LandPart landPart;
    public final MpPrecipiBox precipiBox;
    public Projector projector = new Projector();
    private boolean hasProjector;
    protected final Point tempPoint = new Point();
    private float vectorScale = 1f;
    private float parallaxDistanceToLand = Float.NaN;
    private float parallaxFocalLength = 1f;
    private float landParallaxRadiusX = 0f;
    private float landParallaxRadiusY = 0f;
    private boolean renderedToTexture;
    private float renderedTextureScale = 1f;
    private ScreenTexture screenTextureObject;
    private SkyLine skyLine;
    /** Scale and top of the land's art as doLayout fitted it to the viewport. */
    private float artScale = 1f;
    private float artY;

    public LandscapeView(MpLandscape landscape) {
        super("view");
        // The landscape is set before any part is made, so add() hands it to each child.
        setLandscape(landscape);
        skyPart = new ClassicSkyPart(this);
        // The add order is the back-to-front order given above.
        add(skyPart);
        sunGlowPart = new SunGlowBoxPart();
        add(sunGlowPart);
        landPart = new LandPart();
        add(landPart);
        // The precipitation box is made by the landscape with its context, which setLandscape just
        // made available.
        precipiBox = landscape.doCreatePrecipiBox(landscape.getContext());
        add(precipiBox);
    }

    @Override
    protected void doAttach() {
        // The land gets a fresh container each time the view is attached.
        DisplayObjectContainer land = new DisplayObjectContainer();
        getContainer().addChild(land);
        // This is set before the children attach. Because landPart's dob is then not null, it
        // keeps this container and never resolves one of its own.
        landPart.dob = land;
        if (renderedToTexture) {
            // Only a flag set before attach counts; a later change takes effect on the next
            // attach.
            screenTextureObject = new ScreenTexture(this);
        }
    }

    @Override
    protected void doAfterAttach() {
        // Layout runs after the children attached, when the land container exists.
        layout();
    }

    @Override
    public void detach() {
        // landPart's dob was set by the view, not resolved, so its detach keeps it. The view takes
        // it here, disposes it after the children have detached, and clears it.
        DisplayObjectContainer land = landPart.dob instanceof DisplayObjectContainer ? (DisplayObjectContainer) landPart.dob : null;
        super.detach();
        if (land != null) {
            land.dispose();
        }
        landPart.dob = null;
        screenTextureObject = null;
    }

    // ---- size and layout

    public LandscapeViewInfo getInfo() {
        LandscapeInfo info = getLandscape().info;
        // With no info, doLayout does nothing and the horizon falls back to the viewport bottom.
        return info == null ? null : info.getDefaultView();
    }

    public final float getWidth() {
        return getLandscape().getViewportWidth();
    }

    public final float getHeight() {
        return getLandscape().getViewportHeight();
    }

    /**
     * Sizes the sky to the viewport, lays the view out for it (a view may size the sky otherwise),
     * reflects the transform and shows the sky at its new size.
     */
    public final void layout() {
        if (!isAttached) {
            return;
        }
        SkyModel sky = getSkyModel();
        // An empty viewport skips sizing the sky. The sky's size is in its own units: a 1080 wide
        // viewport at unit size 2 gives 540.
        if (sky != null && getWidth() > 0f && getHeight() > 0f) {
            sky.setPosition(0f, 0f);
            sky.setSize(getWidth() / sky.getUnitSize(), getHeight() / sky.getUnitSize());
            sky.setHorizontalSize(sky.getWidth());
        }
        doLayout();
        reflectTransform();
        if (sky != null) {
            // The sky view is redrawn after doLayout, which may have resized the sky.
            skyPart.getSkyView().update();
        }
    }

    public final void reflectTransform() {
        if (!isAttached) {
            return;
        }
        doReflectTransform();
    }

    /**
     * Fits the land's art (the manifest's size in vector units, else the viewport's) to cover the
     * viewport, aligned to the bottom and centred horizontally.
     */
    protected void doLayout() {
        float w = getWidth();
        float h = getHeight();
        DisplayObject land = landPart.dob;
        LandscapeViewInfo info = getInfo();
        if (w <= 0f || h <= 0f || land == null || info == null) {
            return;
        }
        LandscapeViewManifest manifest = info.getManifest();
        // A size of 0 or less uses the viewport's, giving a scale of 1 on that axis.
        float artWidth = manifest.getWidth() > 0 ? manifest.getWidth() * vectorScale : w;
        float artHeight = manifest.getHeight() > 0 ? manifest.getHeight() * vectorScale : h;
        // The larger ratio makes the art cover the viewport. For a 1000x2000 viewport and 1000x500
        // art at vectorScale 2 (2000x1000), the scale is max(0.5, 2) = 2, the art is 4000x2000,
        // artY is 0 and x is -1500.
        artScale = Math.max(w / artWidth, h / artHeight);
        // The art is bottom-aligned. Its scaled height is at least h, so artY is never above 0.
        artY = h - artHeight * artScale;
        land.setScale(artScale);
        land.setX((w - artWidth * artScale) / 2f);
        land.setY(artY);
    }

    protected void doReflectTransform() {
    }

    // ---- sky and sun

    public final SkyModel getSkyModel() {
        return skyPart == null ? null : skyPart.getSkyView().getModel();
    }

    public final SkyLine getSkyLine() {
        return skyLine;
    }

    public final void setSkyLine(SkyLine skyLine) {
        this.skyLine = skyLine;
    }

    /**
     * The horizon in the view's coordinates: the manifest's horizon level (photo pixels, times the
     * vector scale) on the art as fitted by doLayout when set, else the bottom of the viewport.
     */
    public final float getHorizonLevel() {
        LandscapeViewInfo info = getInfo();
        if (info != null && info.getManifest().isHorizonLevelSet()) {
            // In the example above, a horizon level of 300 gives 0 + 300 * 2 * 2 = 1200.
            return artY + info.getManifest().getHorizonLevel() * vectorScale * artScale;
        }
        return getHeight();
    }

    /** The horizon in stage coordinates. */
    public final float getGlobalHorizonLevel() {
        float level = getHorizonLevel();
        // Without a dob, local and stage coordinates are taken as equal.
        if (dob == null) {
            return level;
        }
        // tempPoint is shared with doFindShinerOcclusion, so this is not for concurrent use.
        tempPoint.x = 0f;
        tempPoint.y = level;
        return dob.localToGlobal(tempPoint, tempPoint).y;
    }

    /**
     * How much of the sun (a circle at x, y of the given radius, stage coordinates) is visible:
     * 1 all, 0 hidden.
     */
    public final float findShinerOcclusion(float x, float y, float radius) {
        return doFindShinerOcclusion(x, y, radius);
    }

    /** By default the sky line hides the sample points of the sun's disk that fall below it. */
    protected float doFindShinerOcclusion(float x, float y, float radius) {
        if (skyLine == null) {
            return 1f;
        }
        int covered = 0;
        // Eight points on the rim are sampled, so the result moves in steps of 1/8; 3 covered
        // gives 0.625. The centre itself is not sampled.
        int n = 8;
        for (int i = 0; i < n; i++) {
            double a = Math.PI * 2 * i / n;
            // Dividing by vectorScale puts the point in the vector units the sky line is tested
            // in.
            tempPoint.x = (x + (float) Math.sin(a) * radius) / vectorScale;
            tempPoint.y = (y + (float) Math.cos(a) * radius) / vectorScale;
            if (skyLine.isCovered(tempPoint)) {
                covered++;
            }
        }
        return 1f - covered / (float) n;
    }

    // ---- projector and rendering

    /** Whether the landscape set a projector of its own (else the view holds a default one). */
    public final boolean getHasProjector() {
        return hasProjector;
    }

    public final Projector getProjector() {
        return projector;
    }

    public final void setProjector(Projector projector) {
        this.projector = projector;
        // The flag stays true once any projector is set.
        hasProjector = true;
    }

    public final void setRenderedToTexture(boolean value) {
        renderedToTexture = value;
    }

    public final float getRenderedTextureScale() {
        return renderedTextureScale;
    }

    public final void setRenderedTextureScale(float value) {
        renderedTextureScale = value;
    }

    /** The texture the view is rendered into while attached, when rendered to texture. */
    public final ScreenTexture getScreenTextureObject() {
        return screenTextureObject;
    }

    // ---- scale and parallax

    @Override
    public final float getVectorScale() {
        return vectorScale;
    }

    public final void setVectorScale(float value) {
        // This does not re-run layout(); call it afterwards for the change to show.
        vectorScale = value;
    }

    public final float getParallaxDistanceToLand() {
        return parallaxDistanceToLand;
    }

    public final void setParallaxDistanceToLand(float value) {
        parallaxDistanceToLand = value;
    }

    public final void setParallaxFocalLength(float value) {
        parallaxFocalLength = value;
    }

    public final void setLandParallaxRadiusVector(float x, float y) {
        landParallaxRadiusX = x;
        landParallaxRadiusY = y;
    }

    /**
     * The texture a view rendered to texture draws into: the viewport size times the rendered
     * texture scale (the GL renderer is a stand-in, so this holds the size only).
     */
    public static final class ScreenTexture {
        private final LandscapeView view;

        ScreenTexture(LandscapeView view) {
            this.view = view;
        }

        public int getWidth() {
            // The size is rounded and never negative. A 1080 wide view at scale 0.5 gives 540.
            return Math.max(0, Math.round(view.getWidth() * view.getRenderedTextureScale()));
        }

        public int getHeight() {
            return Math.max(0, Math.round(view.getHeight() * view.getRenderedTextureScale()));
        }
    }
}
