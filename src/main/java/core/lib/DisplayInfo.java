package core.lib;

import android.util.DisplayMetrics;

import rs.lib.mp.Dpi;
import rs.lib.mp.Platform;

/**
 * The screen the app shows on: its density class and size in pixels. update() refreshes the
 * density class after a configuration change.
 */
public final class DisplayInfo {
    /** index of the screen's density class in Dpi ids */
    public static int dpiId = Dpi.idForDensityDpi(Platform.getDpi());

    private DisplayInfo() {
    }

    public static void update() {
        // The density class is not refreshed on its own. Call this after a configuration change.
        dpiId = Dpi.idForDensityDpi(Platform.getDpi());
    }

    private static DisplayMetrics metrics() {
        return Env.get().getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        // Metrics are read on each call, so the size follows rotation.
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
