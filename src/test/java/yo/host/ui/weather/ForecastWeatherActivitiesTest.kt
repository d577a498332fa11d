/*
 * Runs the two forecast provider screens in Robolectric against a local web server that serves
 * current weather for one location id from two providers only. startServer points ServerConfig at
 * the server before each test, and stopServer restores the saved url and default units afterwards.
 * start builds an activity with its extras and lays out its window at a fixed 480 by 800 so the
 * list has bound rows; loaded polls until no row shows its progress view, while click and answer
 * press rows and alert dialog buttons and idle the main looper so results are visible at once.
 */
package yo.host.ui.weather

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.model.core.common.server.ServerConfig
import app.weather.text.WeatherPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import rs.lib.mp.units.UnitSettings
import rs.lib.mp.units.Units
import server.LocalWebServer
import yo.app.R
import yo.host.HostApp
import yo.host.ui.weather.model.ForecastWeatherViewModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class ForecastWeatherActivitiesTest {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Initialized when the instance is built, before startServer replaces the url, so stopServer
     * can restore it.
     */
    private val savedUrl = ServerConfig.serverUrl
    private lateinit var server: LocalWebServer

    @Before
    fun startServer() {
        server = LocalWebServer(folder.root).start()
        ServerConfig.serverUrl = server.baseUrl
        // weather for Paris from MET Norway and NWS only
        server.putFile("api/weather/current/2988507/yrno", """{"temperature": 12.2, "condition": "rain"}""")
        server.putFile("api/weather/current/2988507/nws", """{"temperature": -3, "condition": "snow"}""")
    }

    @After
    fun stopServer() {
        server.stop()
        ServerConfig.serverUrl = savedUrl
        // Resetting units keeps the Fahrenheit setting of the location test from reaching other
        // tests.
        Units.setSettings(UnitSettings())
    }

    private fun paris(): LocationInfo {
        HostApp.getInstance().model
        return LocationInfo("2988507", "Paris", null, 1.0).also { LocationInfoCollection.put(it) }
    }

    private fun <T : Activity> start(type: Class<T>, extras: Intent.() -> Unit = {}): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type).apply(extras)
        // Robolectric's setup drives the activity through create, start and resume before it is
        // laid out.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        layout(activity)
        return activity
    }

    private fun layout(activity: Activity) {
        // Pending main-thread work runs first, so adapter changes are in place before measuring.
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        // A fixed measure and layout gives the RecyclerView a size, so it binds the rows that rows
        // reads.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 800)
    }

    private fun rows(activity: Activity): List<View> {
        val list = activity.requireViewById<RecyclerView>(R.id.list)
        // Lists only the children the layout has bound; the four provider rows all fit in 800
        // pixels here.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun loaded(activity: Activity): List<View> {
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds, laying out again each round, because rows fill in as replies
        // from the local server arrive.
        while (rows(activity).any { it.shows(R.id.progress) }) {
            check(System.currentTimeMillis() < deadline) { "still loading" }
            Thread.sleep(5)
            layout(activity)
        }
        return rows(activity)
    }

    // temperature shown (blank when hidden) and icon
    private fun View.weather() = (if (shows(R.id.temperature)) requireViewById<TextView>(R.id.temperature).text else "").toString() to
        shadowOf(requireViewById<ImageView>(R.id.weather_icon).drawable).createdFromResId

    private fun View.title() = requireViewById<TextView>(R.id.title).text.toString()
    private fun View.checked() = requireViewById<RadioButton>(R.id.radio).isChecked
    private fun View.shows(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE

    private fun click(activity: Activity, row: Int) {
        rows(activity)[row].performClick()
        layout(activity)
    }

    private fun answer(which: Int) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(which).performClick()
        // Idling lets the button's click handling finish before the test checks what was stored.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun providerScreen_listsProviders_clickSelects_andYesStoresTheProviderAndCloses() {
        paris()
        HostApp.getInstance().model.location.homeId = "2988507"
        val activity = start(ForecastWeatherSettingsActivity::class.java)

        assertEquals("Weather forecast", activity.title.toString())
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        val rows = rows(activity)
        // Rows come in this order, and Foreca is checked when nothing is stored.
        assertEquals(listOf("Foreca", "MET Norway", "NWS", "OWM"), rows.map { it.title() })
        assertEquals(listOf(true, false, false, false), rows.map { it.checked() })
        // the home location's weather per provider; none from Foreca and OWM: only an icon
        val unknown = "" to R.drawable.weather_unknown
        // 12.2 shows as "12°" and -3 as "-3°"; rows without data show only the unknown icon.
        assertEquals(listOf(unknown, "12°" to R.drawable.weather_rain, "-3°" to R.drawable.weather_snow, unknown), loaded(activity).map { it.weather() })

        click(activity, 1)
        assertEquals(listOf(false, true, false, false), rows(activity).map { it.checked() })
        // A click only moves the radio; nothing is stored until the screen is left.
        assertNull(WeatherPreferences.getProviderId("forecast"))

        // leaving Foreca asks first; Yes stores and closes
        activity.onBackPressed()
        // Back does not finish the screen while the confirmation question is showing.
        assertFalse(activity.isFinishing)
        val message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        assertTrue(message, message.contains("\"Foreca\"") && message.contains("\"MET Norway\""))
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals("yrno", WeatherPreferences.getProviderId("forecast"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun providerScreen_upNavigationAsksToo_andNoClosesWithoutStoring() {
        val activity = start(ForecastWeatherSettingsActivity::class.java)
        click(activity, 2)
        val toolbar = activity.requireViewById<Toolbar>(R.id.toolbar)
        val up = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }
        up.performClick()
        // No closes the screen but stores nothing.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertNull(WeatherPreferences.getProviderId("forecast"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun locationScreen_listsForTheLocationOfTheExtras_inTheUsersUnits_andStoresTheChoiceOnBack() {
        Units.settings().setUnitName("temperature", "f")
        val paris = paris()
        paris.setProviderId("forecast", "nws")
        val activity = start(ForecastWeatherLocationSettingsActivity::class.java) {
            putExtra(ForecastWeatherViewModel.EXTRA_LOCATION_ID, "2988507")
        }

        assertEquals("Paris", activity.title.toString())
        // In Fahrenheit 12.2 °C is 53.96 and shows as "54°", and -3 °C is 26.6 and shows as "27°".
        assertEquals(listOf("", "54°", "27°", ""), loaded(activity).map { it.weather().first })
        // Paris's own forecast provider, nws, is the checked third row.
        assertEquals(listOf(false, false, true, false), rows(activity).map { it.checked() })
        click(activity, 3)
        assertEquals(listOf(false, false, false, true), rows(activity).map { it.checked() })
        activity.onBackPressed()
        // The location screen stores on back without asking, so no alert dialog has been shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("owm", paris.getProviderId("forecast"))
        // The choice goes to the location's own provider id and leaves the stored forecast
        // provider unset.
        assertNull(WeatherPreferences.getProviderId("forecast"))
        assertTrue(activity.isFinishing)
    }
}
