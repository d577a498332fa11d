package rs.lib.mp.time

import rs.lib.mp.locale.Localization

object TimeFormat {
    /** Elapsed time as the largest whole unit: "45 sec ago", "5 min ago", "3 hours ago", "2 days ago". */
    @JvmStatic
    fun formatElapsed(seconds: Long): String {
        // Negative elapsed times, such as from clock differences, show as "0 sec ago".
        val s = if (seconds < 0) 0 else seconds
        return when {
            // Division floors, so 119 s gives "1 min ago" and 5400 s gives "1 hour ago".
            s < 60 -> Localization.format("{0} sec ago", s.toString())
            s < 3600 -> Localization.format("{0} min ago", (s / 60).toString())
            // One hour and one day get their own singular text; 7200 s gives "2 hours ago".
            s < 2 * 3600 -> Localization.format("{0} hour ago", "1")
            s < 24 * 3600 -> Localization.format("{0} hours ago", (s / 3600).toString())
            s < 2 * 24 * 3600 -> Localization.format("{0} day ago", "1")
            else -> Localization.format("{0} days ago", (s / (24 * 3600)).toString())
        }
    }
}
