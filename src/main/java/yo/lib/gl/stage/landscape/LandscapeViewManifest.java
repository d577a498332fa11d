/*
 * Describes how one landscape view is presented: photo credits, entrance mode, rotation, sky and
 * horizon settings, mask blur, size, and optional depth, parallax and water parts. readJson fills
 * every field from a view JSON object and uses defaults for missing keys. writeJson writes only
 * the credit, description, entrance, rotation, sky, horizon and blur fields, and omits several
 * when they are unset. Unset integers are -1 and an unset blur radius is NaN. The owning
 * LandscapeManifest supplies the format version and the default view's water. Many accessors are
 * synchronized on the instance.
 */
package yo.lib.gl.stage.landscape;

import java.util.Map;

import rs.lib.mp.ErrorReporter;
import base.lib.debug.Assertions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import rs.lib.mp.FloatRange;
import rs.lib.mp.json.JsonUtils;

public final class LandscapeViewManifest {
    public static final Companion Companion = new Companion(null);
    public static final boolean DEFAULT_WANT_SKY = true;
    /**
     * NaN means no explicit blur radius has been given. isOutlineBlurRequired and writeJson both
     * check for it.
     */
    public static final float DEFAULT_BLUR_RADIUS = Float.NaN;
    public static final int ENTRANCE_DELAYED = 0;
    public static final int ENTRANCE_INSTANT = 1;
    private WaterManifest water;
    private DepthInfo depthInfo;
    private ParallaxInfo parallaxInfo;
    private final LandscapeManifest manifest;
    private String description;
    private int entranceMode;
    private String photoSource;
    private String photoUrl;
    private String photoAuthor;
    private int rotation;
    private String id;
    private FloatRange skyLevelRange;
    private boolean isOutlineBlurRequired;
    private boolean wantSky;
    private boolean isReseting;
    private boolean wasSkyAutoMasked;
    private int horizonLevel;
    private float maskBlurRadius;
    private float maskBlurScale;
    private int width;
    private int height;
    private int hudConflictLevel;

    public LandscapeViewManifest(LandscapeManifest manifest) {
        Intrinsics.checkNotNullParameter(manifest, "manifest");
        this.manifest = manifest;
        // -1 marks width, height, horizon level and HUD conflict level as not set.
        this.width = -1;
        this.height = -1;
        this.horizonLevel = -1;
        this.maskBlurRadius = DEFAULT_BLUR_RADIUS;
        this.maskBlurScale = 1.0f;
        this.hudConflictLevel = -1;
        this.wantSky = DEFAULT_WANT_SKY;
    }

    /**
     * A missing entrance means delayed. Any string other than "instant" or "delayed", for example
     * "fade", throws and makes readJson fail.
     */
    private final int entranceModeFromString(String mode) {
        if (mode == null) {
            return ENTRANCE_DELAYED;
        }
        if (Intrinsics.areEqual("instant", mode)) {
            return ENTRANCE_INSTANT;
        }
        if (Intrinsics.areEqual("delayed", mode)) {
            return ENTRANCE_DELAYED;
        }
        throw new IllegalArgumentException("unexpected mode=" + mode);
    }

    private final String entranceModeToString(int entranceMode) {
        // Delayed maps to null, which matches entranceModeFromString reading null as delayed.
        switch (this.entranceMode) {
            case ENTRANCE_DELAYED:
                return null;
            case ENTRANCE_INSTANT:
                return "instant";
            default:
                throw new IllegalArgumentException("unexpected mode=" + entranceMode);
        }
    }

    private final synchronized FloatRange parseRange(JsonObject json) {
        if (json == null) {
            return null;
        }
        JsonUtils jsonUtils = JsonUtils.INSTANCE;
        float min = jsonUtils.getFloat(json, "min");
        float max = jsonUtils.getFloat(json, "max");
        // A range is kept only when both bounds are present. If either reads as NaN, the range is
        // null.
        if (Float.isNaN(min) || Float.isNaN(max)) {
            return null;
        }
        return new FloatRange(min, max);
    }

    private final DepthInfo readDepthMapJson(JsonObject node) {
        JsonElement pieceJson = JsonUtils.INSTANCE.getElement(node, "depthMap");
        // The depth map is optional and is null when the key is missing. The parallax map below
        // follows the same rule.
        if (pieceJson == null) {
            return null;
        }
        DepthInfo depth = new DepthInfo();
        depth.readJson(pieceJson);
        return depth;
    }

    private final ParallaxInfo readParallaxMapJson(JsonObject node) {
        JsonElement pieceJson = JsonUtils.INSTANCE.getElement(node, "parallaxMap");
        if (pieceJson == null) {
            return null;
        }
        ParallaxInfo parallaxInfo = new ParallaxInfo();
        parallaxInfo.readJson(pieceJson);
        return parallaxInfo;
    }

    private final WaterManifest readWaterJson(JsonElement node) {
        JsonObject json = JsonUtils.INSTANCE.getObject(node, "water");
        if (json == null) {
            return null;
        }

        if (json.isEmpty()) {
            // An empty water object reuses the water of the landscape's default view
            return this.manifest.getDefaultView().water;
        }

        WaterManifest waterManifest = new WaterManifest();
        waterManifest.readJson(json);
        return waterManifest;
    }

    public final DepthInfo getDepthInfo() {
        return this.depthInfo;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getEntranceMode() {
        return this.entranceMode;
    }

    public final synchronized int getHeight() {
        return this.height;
    }

    public final synchronized int getHorizonLevel() {
        return this.horizonLevel;
    }

    public final synchronized int getHudConflictLevel() {
        return this.hudConflictLevel;
    }

    public final String getId() {
        return this.id;
    }

    public final synchronized float getMaskBlurRadius() {
        return this.maskBlurRadius;
    }

    public final synchronized float getMaskBlurScale() {
        return this.maskBlurScale;
    }

    public final ParallaxInfo getParallaxInfo() {
        return this.parallaxInfo;
    }

    public final String getPhotoAuthor() {
        return this.photoAuthor;
    }

    public final String getPhotoSource() {
        return this.photoSource;
    }

    public final String getPhotoUrl() {
        return this.photoUrl;
    }

    public final int getRotation() {
        return this.rotation;
    }

    public final synchronized FloatRange getSkyLevelRange() {
        return this.skyLevelRange;
    }

    public final boolean getWasSkyAutoMasked() {
        return this.wasSkyAutoMasked;
    }

    public final WaterManifest getWater() {
        return this.water;
    }

    public final synchronized int getWidth() {
        return this.width;
    }

    public final synchronized boolean isHorizonLevelSet() {
        // Any level of 0 or more counts as set, and -1 means not set.
        return getHorizonLevel() >= 0;
    }

    public final boolean isOutlineBlurRequired() {
        // An explicit radius always turns outline blur off. Without one, manifests older than
        // format 2 always require it, so with a NaN radius and format 1 this returns true even
        // when the stored flag is false.
        if (!Float.isNaN(this.maskBlurRadius)) {
            return false;
        }
        if (this.manifest.getFormatVersion() < 2) {
            return true;
        }
        return this.isOutlineBlurRequired;
    }

    public final synchronized void readJson(JsonObject node) {
        Intrinsics.checkNotNullParameter(node, "node");
        JsonUtils jsonUtils = JsonUtils.INSTANCE;
        String description = jsonUtils.getString(node, "description");
        // Description and photo source become "" rather than null when missing.
        if (description == null) {
            description = "";
        }
        this.description = description;
        String photoSource = jsonUtils.getString(node, "photoSource");
        if (photoSource == null) {
            photoSource = "";
        }
        this.photoSource = photoSource;
        this.photoAuthor = jsonUtils.getString(node, "photoAuthor", "");
        this.photoUrl = jsonUtils.getString(node, "photoUrl", "");
        this.entranceMode = entranceModeFromString(jsonUtils.getString(node, "entrance", null));
        this.isOutlineBlurRequired = jsonUtils.getBoolean(node, "outlineBlurRequired", false);
        this.rotation = jsonUtils.getInt(node, "rotation", 0);
        // wantSky is reset to true first so that a false value from an earlier read does not
        // remain when the key is missing.
        this.wantSky = true;
        if (jsonUtils.hasKey(node, "wantSky")) {
            this.wantSky = jsonUtils.getBoolean(node, "wantSky", true);
        }
        this.wasSkyAutoMasked = jsonUtils.getBoolean(node, "wasSkyAutoMasked", false);
        this.horizonLevel = jsonUtils.getInt(node, "horizonLevel", -1);
        // The radius is clamped to 0..1. NaN goes through the coercion unchanged, so an absent
        // radius stays NaN and setMaskBlurRadius accepts it, since both comparisons with NaN are false.
        setMaskBlurRadius(RangesKt.coerceAtMost(RangesKt.coerceAtLeast(jsonUtils.getFloat(node, "maskBlurRadius", DEFAULT_BLUR_RADIUS), 0.0f), 1.0f));
        // The scale is clamped the same way and defaults to 1, so 1.5 is stored as 1.0 and -0.2 as
        // 0.0.
        setMaskBlurScale(RangesKt.coerceAtMost(RangesKt.coerceAtLeast(jsonUtils.getFloat(node, "maskBlurScale", 1.0f), 0.0f), 1.0f));
        this.hudConflictLevel = jsonUtils.getInt(node, "hudConflictLevel", -1);
        this.width = jsonUtils.getInt(node, "width", -1);
        this.height = jsonUtils.getInt(node, "height", -1);
        this.skyLevelRange = parseRange(jsonUtils.getObject(node, "skyLevelRange"));
        this.depthInfo = readDepthMapJson(node);
        this.parallaxInfo = readParallaxMapJson(node);
        this.water = readWaterJson(node);
    }

    public final void resetHorizonLevel() {
        // The flag lets setHorizonLevel store -1 directly, without the check and the reporting.
        this.isReseting = true;
        setHorizonLevel(-1);
        this.isReseting = false;
    }

    public final void resetMaskBlur() {
        setMaskBlurScale(1.0f);
        setMaskBlurRadius(DEFAULT_BLUR_RADIUS);
    }

    public final void rotate(int degrees) {
        // Only one wrap is applied. 270 + 180 = 450 becomes 90, and 0 - 90 becomes 270, so the
        // result stays in 0..359 only for steps between -360 and 360.
        this.rotation += degrees;
        if (this.rotation >= 360) {
            this.rotation -= 360;
        } else if (this.rotation < 0) {
            this.rotation += 360;
        }
    }

    public final synchronized void setDescription(String description) {
        this.description = description;
    }

    public final synchronized void setHeight(int height) {
        this.height = height;
    }

    public final synchronized void setHorizonLevel(int level) {
        if (this.isReseting) {
            this.horizonLevel = level;
            return;
        }
        Assertions.check(level >= 0, "Invalid level value " + level);
        this.horizonLevel = level;
        // A negative level other than -1 is reported and stored as 0. For example, -5 ends up as
        // 0, while -1 is kept.
        if (level < 0 && level != -1) {
            ErrorReporter.report(new IllegalArgumentException("Invalid horizon level " + level));
            this.horizonLevel = 0;
        }
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final synchronized void setMaskBlurRadius(float maskBlurRadius) {
        // Out-of-range values throw an Error, not an exception. NaN passes both tests and is
        // stored.
        if (maskBlurRadius < 0.0f || maskBlurRadius > 1.0f) {
            throw new Error("Invalid value " + maskBlurRadius);
        }
        this.maskBlurRadius = maskBlurRadius;
    }

    public final synchronized void setMaskBlurScale(float maskBlurScale) {
        if (maskBlurScale < 0.0f || maskBlurScale > 1.0f) {
            throw new Error("Invalid value " + maskBlurScale);
        }
        this.maskBlurScale = maskBlurScale;
    }

    public final void setOutlineBlurRequired(boolean outlineBlurRequired) {
        this.isOutlineBlurRequired = outlineBlurRequired;
    }

    public final void setPhotoAuthor(String photoAuthor) {
        this.photoAuthor = photoAuthor;
    }

    public final synchronized void setPhotoSource(String photoSource) {
        this.photoSource = photoSource;
    }

    public final void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final synchronized void setWantSky(boolean wantSky) {
        this.wantSky = wantSky;
    }

    public final void setWasSkyAutoMasked(boolean wasSkyAutoMasked) {
        this.wasSkyAutoMasked = wasSkyAutoMasked;
    }

    public final synchronized void setWidth(int width) {
        this.width = width;
    }

    public final synchronized boolean wantSky() {
        return this.wantSky;
    }

    public final synchronized void writeJson(Map<String, JsonElement> map) {
        Intrinsics.checkNotNullParameter(map, "map");
        JsonUtils jsonUtils = JsonUtils.INSTANCE;
        jsonUtils.putString(map, "photoAuthor", this.photoAuthor);
        jsonUtils.putString(map, "photoUrl", this.photoUrl);
        jsonUtils.putString(map, "photoSource", this.photoSource);
        jsonUtils.putString(map, "description", this.description);
        jsonUtils.putString(map, "entrance", entranceModeToString(this.entranceMode));
        // The effective value from isOutlineBlurRequired is written, so the format-version rule is
        // saved and not just the raw flag.
        jsonUtils.putBoolean(map, "outlineBlurRequired", isOutlineBlurRequired(), false);
        jsonUtils.putInt(map, "rotation", this.rotation);
        jsonUtils.putBoolean(map, "wantSky", this.wantSky, true);
        // wasSkyAutoMasked is written only when true, and horizonLevel only when set. When either
        // is missing, readJson restores false or -1.
        if (this.wasSkyAutoMasked) {
            jsonUtils.putBoolean(map, "wasSkyAutoMasked", this.wasSkyAutoMasked, false);
        }
        if (this.horizonLevel != -1) {
            jsonUtils.putInt(map, "horizonLevel", this.horizonLevel);
        }
        // The scale is written only together with an explicit radius. When both are missing,
        // readJson restores a NaN radius and a scale of 1.
        if (!Float.isNaN(this.maskBlurRadius)) {
            jsonUtils.putFloat(map, "maskBlurRadius", this.maskBlurRadius);
            jsonUtils.putFloat(map, "maskBlurScale", this.maskBlurScale);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
