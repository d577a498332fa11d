/*
 * Holds the state of one view of a landscape: its id, its manifest and optional water info, all
 * tied to the owning LandscapeInfo. It is filled either from a LandscapeViewManifest through
 * setManifest or from saved JSON through readJson, and written back by writeJson. Both fill paths
 * reuse an existing WaterInfo instead of replacing it. invalidate passes straight through to the
 * owning LandscapeInfo.
 */
package yo.lib.gl.stage.landscape;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import rs.lib.mp.json.JsonUtils;

public final class LandscapeViewInfo {
    private final LandscapeInfo landscapeInfo;
    private String id;
    private WaterInfo water;
    public static final Companion Companion = new Companion(null);
    /**
     * This is the id that isNight compares against. The field is static and not final, so changing
     * it affects every instance.
     */
    public static String ID_NIGHT = "night";

    public LandscapeViewInfo(LandscapeInfo landscapeInfo) {
        Intrinsics.checkNotNullParameter(landscapeInfo, "landscapeInfo");
        this.landscapeInfo = landscapeInfo;
    }

    public final String getId() {
        return this.id;
    }

    public final LandscapeInfo getLandscapeInfo() {
        return this.landscapeInfo;
    }

    private LandscapeViewManifest _manifest;

    /**
     * setManifest must be called before this. Until then the call throws
     * UninitializedPropertyAccessException rather than returning null.
     */
    public final LandscapeViewManifest getManifest() {
        LandscapeViewManifest manifest = this._manifest;
        if (manifest != null) {
            return manifest;
        }
        Intrinsics.throwUninitializedPropertyAccessException("_manifest");
        throw null;
    }

    public final WaterInfo getWater() {
        return this.water;
    }

    public final void invalidate() {
        // This invalidates the whole owning landscape info, not only this view.
        this.landscapeInfo.invalidateAll();
    }

    public final boolean isNight() {
        return Intrinsics.areEqual(ID_NIGHT, this.id);
    }

    public final void readJson(JsonObject node) {
        Intrinsics.checkNotNullParameter(node, "node");
        JsonUtils jsonUtils = JsonUtils.INSTANCE;
        this.id = jsonUtils.getString(node, "id");
        JsonObject waterJson = jsonUtils.getObject(node, "water");
        // If the "water" key is missing, any existing water info is left as it is. If it is
        // present, that info is updated in place, or created when there is none.
        if (waterJson != null) {
            WaterInfo water = this.water;
            if (water == null) {
                water = new WaterInfo(this);
                this.water = water;
            }
            water.readJson(waterJson);
        }
    }

    public final void setId(String id) {
        this.id = id;
    }

    /**
     * The id is always taken from the manifest; water info is set up only when it defines water.
     */
    public final void setManifest(LandscapeViewManifest value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this._manifest = value;
        setId(value.getId());
        WaterManifest waterManifest = value.getWater();
        if (waterManifest != null) {
            WaterInfo water = this.getWater();
            if (water == null) {
                water = new WaterInfo(this);
                this.setWater(water);
            }
            water.setManifest(waterManifest);
        }
    }

    public final void setWater(WaterInfo waterInfo) {
        this.water = waterInfo;
    }

    /**
     * Only the id and the water go to JSON. The manifest is not written, so after readJson it has
     * to be set again through setManifest.
     */
    public final void writeJson(Map<String, JsonElement> map) {
        Intrinsics.checkNotNullParameter(map, "map");
        JsonUtils jsonUtils = JsonUtils.INSTANCE;
        jsonUtils.putString(map, "id", this.id);
        WaterInfo water = this.water;
        if (water != null) {
            // Water is written into a nested "water" object in the map.
            water.writeJson(jsonUtils.getOrCreateObject(map, "water"));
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
