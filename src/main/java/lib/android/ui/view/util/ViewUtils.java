package lib.android.ui.view.util;

import android.view.View;

/**
 * View helpers shared by the screens (imported as ViewUtil in some places: one class).
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Shows the view or removes it from layout (GONE), so a hidden view takes no space.
     */
    public static void setVisible(View view, boolean visible) {
        // GONE, not INVISIBLE, so the layout closes the gap.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
