/*
 * Checks the mails the app composes from its report menus. sentMail clicks a menu item, expects a
 * chooser as the next started activity and returns its wrapped SENDTO intent, whose recipient,
 * subject and body are checked against the app's state. Another test serves location info from
 * LocalWebServer for an intent location, then finds that location in the support mail subject. The
 * last test shows a toast when no mail app can take the intent.
 */
package yo.activity

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.LocalWebServer
import app.model.core.common.server.ServerConfig
import yo.app.R
import yo.lib.model.repository.Options
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ReportMailerTest {
    /**
     * Each call takes the next started activity off the shadow's queue, so it must follow exactly
     * one menu click that starts a chooser.
     */
    private fun sentMail(activity: MainActivity, menuId: Int): Intent {
        shadowOf(activity).clickMenuItem(menuId)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun detailedReportOpensTheChooserWithSubjectAndBody() {
        val activity = AppTestKit.start()
        val mail = sentMail(activity, R.id.menu_detailed_report)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("android@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        // free licence, home location, no providers (a blank provider token), server info, no
        // tracking, first start, built-in sky landscape
        val expected = " Report 1.0f ${Build.MANUFACTURER},${Build.MODEL} A${Build.VERSION.RELEASE} #home London  " +
            "${ServerConfig.getInfo()} !t n=1 #sky"
        // Only the subject's tail is compared, and the device part is built from Build, so the
        // expectation holds on any Robolectric SDK.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith(expected))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body opens with the store, the SDK level and the server URL, one per line.
        assertTrue(body.startsWith("\nstore=GOOGLE\nsdk_int=${Build.VERSION.SDK_INT}\nserverUrl=${ServerConfig.serverUrl}\n"))
        assertTrue(body.contains("LocationManager...\npermitted="))
        // The Locations section prints a map keyed by location id.
        assertTrue(body.contains("Locations...\n{2643743="))
        assertTrue(body.contains("\"client_id\""))
    }

    @Test
    fun supportMailCarriesTrackingAndGeoPointInTheSubject() {
        val options = Options.getRead()
        // Tracking must be allowed and confirmed in the options before start; geo location is
        // turned on after start. The subject's tail then gains a point after #sky.
        options.getSection("tracking").put("allowed", true).put("confirmed", true)
        val activity = AppTestKit.start()
        AppTestKit.host.model.location.isGeoLocationEnabled = true
        val mail = sentMail(activity, R.id.menu_support_mail)
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        val subject = mail.getStringExtra(Intent.EXTRA_SUBJECT)!!
        // geo location without a fix gives the home location's point
        assertTrue(subject, subject.endsWith(" n=1 #sky 51.5085,-0.1257"))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(" Weather\nWhat exactly went wrong? We need a maximum of details.\n\n"))
    }

    @Test
    fun anIntentLocationGetsItsInfoFromTheServerElseTheScreenStays() {
        // The server runs on an empty temp directory, and serverUrl must point at it before start
        // so the app's location requests reach it.
        val server = LocalWebServer(Files.createTempDirectory("server").toFile()).start()
        ServerConfig.serverUrl = server.baseUrl
        // Only 2988507 is served, so the later request for 5128581 finds no file.
        server.putFile("api/location/2988507", """{"id": "2988507", "name": "Paris", "timeZone": 1}""")
        val activity = AppTestKit.start()
        val fragment = activity.mainFragment
        // The JSON data Uri carries the geoname id in the form YoIntentParser reads.
        fragment.handleIntent(Intent(Intent.ACTION_VIEW, Uri.parse("{\"geoname_id\":\"2988507\"}")))
        AppTestKit.await { fragment.rootView.findViewById<TextView>(R.id.location_title)!!.text == "Paris" }
        fragment.handleIntent(Intent().putExtra("locationId", "5128581"))
        // Once loading ends, an alert names the unknown id while Paris stays current, which the
        // support subject then shows.
        AppTestKit.await { !fragment.isLoading }
        assertEquals("Location not found: 5128581", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertTrue(sentMail(activity, R.id.menu_support_mail).getStringExtra(Intent.EXTRA_SUBJECT)!!.contains(" 2988507 Paris "))
        server.stop()
    }

    @Test
    fun withoutAMailAppAToastSaysSo() {
        val activity = AppTestKit.start()
        // With checkActivities(true), a start fails when no activity resolves, as on a device with
        // no mail app; the app then shows this toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(activity).clickMenuItem(R.id.menu_detailed_report)
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast())
    }
}
