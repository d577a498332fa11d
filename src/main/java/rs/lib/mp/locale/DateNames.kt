/*
 * Caches localized month and day names, built by passing English keys to Localization.translate.
 * Every getter calls ensureInitialized(), which builds all five lists at once while the invalid
 * flag is set. invalidate() only raises the flag, so the lists are rebuilt on the next read. The
 * short and two-letter names are derived from the long ones, which fixes the order of the init
 * calls. formatDate() joins the day of month with a two-letter day name.
 */
package rs.lib.mp.locale

import java.util.Calendar
import rs.lib.mp.Config
import rs.lib.mp.time.IsoCalendar
import rs.lib.mp.time.IsoDates

object DateNames {
    private lateinit var ourShortMonthNames: MutableList<String>
    private lateinit var ourLongMonthNames: MutableList<String>
    private lateinit var ourShortDayNames: MutableList<String>
    private lateinit var ourLongDayNames: MutableList<String>
    private lateinit var ourTwoLetterDayNames: MutableList<String>

    /**
     * Sunday comes first, so index 0 is Sunday in every day list.
     */
    private val longDayKeys: Array<String> = arrayOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
    private val longMonthKeys: Array<String> = arrayOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")
    private val shortDayKeys: Array<String> = arrayOf("Su", "Mo", "Tu", "We", "Th", "Fr", "Sa")

    // true until the name lists are built, and again after invalidate()
    private var invalid: Boolean = true

    /**
     * Getters hand out the cached list itself, so callers share it. A rebuild assigns new lists,
     * so references taken earlier keep the old names.
     */
    @JvmStatic
    val longDayNames: MutableList<String>
        get() {
            ensureInitialized()
            return ourLongDayNames
        }

    @JvmStatic
    val longMonthNames: MutableList<String>
        get() {
            ensureInitialized()
            return ourLongMonthNames
        }

    @JvmStatic
    val shortDayNames: MutableList<String>
        get() {
            ensureInitialized()
            return ourShortDayNames
        }

    @JvmStatic
    val shortMonthNames: MutableList<String>
        get() {
            ensureInitialized()
            return ourShortMonthNames
        }

    @JvmStatic
    val twoLetterDayNames: MutableList<String>
        get() {
            // In debug builds, reading before any locale is set fails instead of caching names.
            if (Config.isDebug && !Localization.isLocaleSet()) {
                throw RuntimeException("RsLocale is not set")
            }
            ensureInitialized()
            return ourTwoLetterDayNames
        }


    /**
     * Formats day of month with two-letter day name: "Tu 20", or "20 Tu" for "ja"
     */
    @JvmStatic
    fun formatDate (time: Long, lang: String?): String {
        var calendar = IsoDates.currentCalendar()
        calendar.setTime(time)
        // day of month here, day of week below
        var dateString = "" + calendar.get(IsoCalendar.DAY_OF_MONTH)
        // Subtracting one maps the 1-based day of week onto the Sunday-first list: a value of 3
        // picks index 2, the translation of the "Tu" key.
        return if (lang == "ja") dateString + " " + twoLetterDayNames.get(calendar.get(Calendar.DAY_OF_WEEK) - 1) else twoLetterDayNames.get(calendar.get(Calendar.DAY_OF_WEEK) - 1) + " " + dateString
    }

    @JvmStatic
    fun invalidate() {
        // Only marks the cache stale; no list is rebuilt until the next getter call.
        invalid = true
    }


    private fun initLongDayNames() {
        ourLongDayNames = mutableListOf<String>()
        for (i in longDayKeys.indices) {
            var key = longDayKeys[i]
            var dayName = Localization.translate(key)
            ourLongDayNames.add(dayName)
        }
    }

    private fun initLongMonthNames() {
        ourLongMonthNames = mutableListOf<String>()
        for (i in longMonthKeys.indices) {
            var key = longMonthKeys[i]
            var monthName = Localization.translate(key)
            ourLongMonthNames.add(monthName)
        }
    }

    private fun initShortDayNames() {
        ourShortDayNames = mutableListOf<String>()
        // Takes the first three characters of each long name, e.g. "Monday" becomes "Mon"; relies
        // on the long day list being built just before.
        for (longDayName in ourLongDayNames) ourShortDayNames.add(longDayName.substring(0, 3))
    }

    private fun initShortMonthNames() {
        ourShortMonthNames = mutableListOf<String>()
        // Names of three characters or fewer are kept whole ("May"), and longer ones are cut to
        // three ("January" becomes "Jan"). Reads through the longMonthNames getter, which returns
        // at once because invalid is already false.
        for (longMonthName in longMonthNames) ourShortMonthNames.add(if (longMonthName.length <= 3) longMonthName else longMonthName.substring(0, 3))
        if (ourShortMonthNames.size == 0) throw RuntimeException("ourShortMonthNames.size() is 0, ourLongMonthNames.size()=" + longMonthNames.size + ", locale=" + Localization.locale())
    }

    private fun initTwoLetterDayNames() {
        ourTwoLetterDayNames = mutableListOf<String>()
        for (i in shortDayKeys.indices) {
            var key = shortDayKeys[i]
            var shortDayName = Localization.translate(key)
            ourTwoLetterDayNames.add(shortDayName)
        }
        // A day whose two-letter translation is empty falls back to the first two characters of
        // its short name, e.g. "Tue" gives "Tu".
        for (i in 0..ourShortDayNames.size - 1) {
            var shortDayName = ourShortDayNames[i]
            if (ourTwoLetterDayNames[i] == "") ourTwoLetterDayNames[i] = shortDayName.substring(0, 2)
        }
    }

    private fun ensureInitialized() {
        if (!invalid) return
        // Cleared before building because initShortMonthNames reads the longMonthNames getter.
        // With the flag still set, that getter would re-enter ensureInitialized without end.
        invalid = false
        // Long lists are built before the short and two-letter lists derived from them.
        initLongMonthNames()
        initShortMonthNames()
        initLongDayNames()
        initShortDayNames()
        initTwoLetterDayNames()
    }
}
