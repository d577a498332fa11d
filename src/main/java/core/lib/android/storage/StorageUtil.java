package core.lib.android.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Where the app is stored.
 */
public final class StorageUtil {
    private StorageUtil() {
    }

    /** True when the app is installed on external storage (an SD card). */
    public static boolean isOnSdCard(Context context) {
        // The system sets FLAG_EXTERNAL_STORAGE when the app is installed on external storage.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }
}
