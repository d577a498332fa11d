/*
 * Checks DateNames against the current Localization: where formatDate puts the day name, how
 * translated long names give short and two-letter forms, and that a locale change makes the lists
 * be rebuilt. The locale is reset to English after each test because it is global.
 */
package rs.lib.mp.locale

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.time.IsoDates

@RunWith(RobolectricTestRunner::class)
class DateNamesTest {
    // a Tuesday
    private val tuesday20 = IsoDates.parse("2024-08-20T12:00:00")

    @After
    fun resetLocale() {
        Localization.setLocale("en")
    }

    @Test
    fun formatDate_putsTheTwoLetterDayBeforeTheDay_orAfterItInJapanese() {
        Localization.setLocale("en")
        // English puts the two-letter day before the day of the month; Japanese puts it after.
        assertEquals("Tu 20", DateNames.formatDate(tuesday20, "en"))

        Localization.setLocale("ja", mapOf("Tu" to "火", "Tuesday" to "火曜日"))
        assertEquals("20 火", DateNames.formatDate(tuesday20, "ja"))
    }

    @Test
    fun names_areTranslated_shortOnesCutFromLongOnes() {
        Localization.setLocale("de", mapOf("Tuesday" to "Dienstag", "Tu" to "", "March" to "März", "May" to "Mai"))
        // Index 0 is Sunday, so index 2 is Tuesday. The short name takes the first three letters
        // of the long one: Dienstag gives Die, März gives Mär.
        assertEquals("Dienstag", DateNames.longDayNames[2])
        assertEquals("Die", DateNames.shortDayNames[2])
        // an empty two-letter translation falls back to the short name
        assertEquals("Di", DateNames.twoLetterDayNames[2])
        assertEquals("Mär", DateNames.shortMonthNames[2])
        assertEquals("Mai", DateNames.shortMonthNames[4])
        // Monday has no translation, so it keeps the English Mo.
        assertEquals("Mo", DateNames.twoLetterDayNames[1])
    }

    @Test
    fun localeChange_invalidates_namesAreRebuiltOnNextUse() {
        Localization.setLocale("en")
        val before = DateNames.longMonthNames
        assertEquals("January", before[0])

        Localization.setLocale("fr", mapOf("January" to "janvier"))
        assertEquals("janvier", DateNames.longMonthNames[0])
        // lists handed out earlier are replaced, not updated
        assertEquals("January", before[0])
    }
}
