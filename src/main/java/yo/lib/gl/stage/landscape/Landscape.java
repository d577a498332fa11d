/*
 * Base landscape that adds a process-wide smoke switch, a default flash scale and an open timeout.
 * It supplies the cover package's precipitation box for this package's landscapes.
 */
package yo.lib.gl.stage.landscape;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import lib.mp.core.gl.stage.landscape.WindContext;

public class Landscape extends MpLandscape {
    public static final Companion Companion = new Companion(null);
    public static final float DEFAULT_FLASH_SCALE = 1.3333334f;
    /**
     * Static, so it is shared by every instance; it is read and written through the Companion
     * accessors.
     */
    private static boolean DISABLE_SMOKE = false;
    /**
     * Given in milliseconds, so 2000 is two seconds.
     */
    public static final long OPEN_TIMEOUT_MS = 2000;

    public static final class Companion {
        private Companion() {
        }

        public final boolean getDISABLE_SMOKE() {
            return Landscape.DISABLE_SMOKE;
        }

        public final void setDISABLE_SMOKE(boolean value) {
            Landscape.DISABLE_SMOKE = value;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public MpPrecipiBox doCreatePrecipiBox(WindContext windContext) {
        Intrinsics.checkNotNullParameter(windContext, "context");
        // Returns the cover package's PrecipiBox bound to the given wind context, not the base
        // type.
        return new yo.lib.gl.stage.cover.PrecipiBox(windContext);
    }
}
