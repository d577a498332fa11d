package rs.lib.mp

import android.content.res.Resources

/**
 * App-wide switches. `isDebug` is the one debug flag (callers also read it as debug/debugMode);
 * the host sets it from the application's debuggable flag when it loads.
 * The layout flags follow the screen and are set by [updateLayout], which runs when the
 * application context is handed over (see [ApplicationContextAccess.setContext]).
 */
object Config {
    @JvmField
    var isDebug = false

    /** Extra log output (e.g. image loading). */
    @JvmField
    var verbose = false

    @JvmField
    var animationsEnabled = true

    /** When true, landscapes keep their own scale instead of following the screen density. */
    @JvmField
    var fixedScale = false

    /** Distance in pixels a pointer must move before a press counts as a drag. */
    @JvmField
    var dragThreshold = 8

    @JvmField
    var isPhone = true

    /** Screens of at least 600 dp on their smallest side (7" tablets). */
    @JvmField
    var mediumLayout = false

    /** Screens of at least 720 dp on their smallest side (10" tablets). */
    @JvmField
    var largeLayout = false

    @JvmStatic
    fun updateLayout(resources: Resources) {
        val sw = resources.configuration.smallestScreenWidthDp
        largeLayout = sw >= 720
        // The three flags exclude each other: 599 dp is a phone, 600 dp medium, 720 dp large.
        mediumLayout = sw in 600..719
        isPhone = sw < 600
        // Eight dp in pixels, for example 16 at density 2 and 24 at density 3.
        dragThreshold = Math.round(8 * resources.displayMetrics.density)
    }
}
