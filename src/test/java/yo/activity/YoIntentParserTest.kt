/*
 * Runs YoIntentParser on hand-built intents and checks what it extracts: location id, kept Uri,
 * date, time and whether the launch counts as a home launch. Content Uris are served by
 * Robolectric's shadow content resolver, so the parser reads their leading bytes to decide whether
 * to keep them, or throws when they cannot be read. Intent resolution through the package manager
 * shows which intents reach MainActivity. Notification intents are checked for their analytics log
 * line and the mapping of the home id.
 */
package yo.activity

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import rs.lib.mp.time.TimeUtil
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class YoIntentParserTest {
    /**
     * Each call builds a new parser, so no state carries over between cases.
     */
    private fun parse(intent: Intent) = YoIntentParser().also { it.parseIntent(intent) }

    private fun view(data: String) = Intent(Intent.ACTION_VIEW, Uri.parse(data))

    @Test
    fun locationComesFromTheExtraThenJsonThenTheWeatherUrl() {
        // The locationId extra takes precedence over the geoname id in the JSON data.
        assertEquals("524901", parse(view("{\"geoname_id\":\"2643743\"}").putExtra("locationId", "524901")).locationId)
        val json = parse(view("{\"geoname_id\":\"2643743\"}"))
        assertEquals("2643743", json.locationId)
        assertNull(json.uri)
        // For a weather URL the location id comes from its location_id query parameter.
        val web = parse(view("http://weather.example/weather?location_id=3117735"))
        assertEquals("3117735", web.locationId)
        // web URLs are not kept as Uris
        assertNull(web.uri)
        // This URL differs in scheme and path and yields no location id, even though it carries
        // location_id.
        assertNull(parse(view("https://weather.example/other?location_id=1")).locationId)
        assertFalse(web.isHomeLaunch)
    }

    @Test
    fun fileUrisAreKeptContentUrisOnlyWhenInspected() {
        // A file Uri is kept as given.
        assertEquals(Uri.parse("file:///sdcard/photo.jpg"), parse(view("file:///sdcard/photo.jpg")).uri)

        val photo = Uri.parse("content://media.example/photo/1")
        val jpegHead = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 0, 0x10)
        // registerInputStream hands out this one stream, whose leading bytes the parser inspects.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(photo, ByteArrayInputStream(jpegHead))
        assertEquals(photo, parse(view(photo.toString())).uri)

        val text = Uri.parse("content://media.example/text/1")
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(text, ByteArrayInputStream("hello".toByteArray()))
        // Content whose leading bytes are text is dropped, and uri stays null.
        assertNull(parse(view(text.toString())).uri)

        val unreadable = Uri.parse("content://nobody.example/unreadable")
        // Every read throws, so parseIntent throws YoActivityInputException instead of returning a
        // parser.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(unreadable, object : java.io.InputStream() {
            override fun read(): Int = throw java.io.IOException("unreadable")
        })
        try {
            parse(view(unreadable.toString()))
            fail("an unreadable content Uri is refused")
        } catch (e: YoActivityInputException) {
            assertEquals("Can not open uri", e.message)
        }
    }

    @Test
    fun theAppIsOfferedForWeatherLinksFilesAndContent() {
        val typed = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media.example/photo/1"), "image/jpeg")
        // single() fails on zero or several matches, so each intent must resolve to exactly
        // MainActivity.
        for (intent in listOf(view("http://weather.example/weather?location_id=1"), view("file:///sdcard/lake"), typed)) {
            assertEquals(MainActivity::class.java.name, RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(intent, 0).single().activityInfo.name)
        }
    }

    @Test
    fun notificationsLogTheirEventAndMapTheHomeIdToHome() {
        // The home id from the model maps to "#home" when it arrives from a notification.
        val homeId = AppTestKit.host.model.location.homeId!!
        val intent = Intent().putExtra("locationId", homeId).addCategory("rain_notification")
        val parser = parse(intent)
        assertEquals("#home", parser.locationId)
        // A rain notification category logs an event under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("morning_rain_notification_app_opened") })
        assertTrue(parser.isHomeLaunch)
        // A non-home id keeps its value under another notification category.
        assertEquals("3117735", parse(Intent().putExtra("locationId", "3117735").addCategory("temperature_leap_notification")).locationId)
    }

    @Test
    fun dateAndTimeAreParsedAndOnlyAPlainStartIsAHomeLaunch() {
        assertTrue(parse(Intent(Intent.ACTION_MAIN)).isHomeLaunch)
        val dated = parse(Intent(Intent.ACTION_MAIN).putExtra("date", "2024-03-20").putExtra("time", "14:05"))
        // Time is milliseconds since midnight: 14:05 gives 14 * 3,600,000 + 5 * 60,000 =
        // 50,700,000.
        assertEquals(14 * TimeUtil.HOUR_MS + 5 * TimeUtil.MINUTE_MS, dated.time)
        assertFalse(TimeUtil.isUndefined(dated.date))
        assertFalse(dated.isHomeLaunch)
        // An origin extra or a locationId extra also stops a plain start from counting as a home
        // launch.
        assertFalse(parse(Intent(Intent.ACTION_MAIN).putExtra("origin", "widget")).isHomeLaunch)
        assertFalse(parse(Intent(Intent.ACTION_MAIN).putExtra("locationId", "3117735")).isHomeLaunch)
    }
}
