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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.weather.text.WeatherPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import yo.app.R
import yo.host.HostApp
import yo.host.ui.weather.model.ForecastWeatherViewModel
import yo.host.ui.weather.model.ProviderInfo
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class ForecastWeatherActivitiesTest {

    private fun <T : Activity> start(type: Class<T>, extras: Intent.() -> Unit = {}): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type).apply(extras)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        layout(activity)
        return activity
    }

    private fun layout(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 800)
    }

    private fun rows(activity: Activity): List<View> {
        val list = activity.requireViewById<RecyclerView>(R.id.list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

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
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun providerScreen_listsProviders_clickSelects_andYesStoresTheProviderAndCloses() {
        val activity = start(ForecastWeatherSettingsActivity::class.java)

        assertEquals("Weather forecast", activity.title.toString())
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        val rows = rows(activity)
        assertEquals(listOf("Foreca", "MET Norway", "NWS", "OWM"), rows.map { it.title() })
        assertEquals(listOf(true, false, false, false), rows.map { it.checked() })
        // no provider info yet: progress; once yrno's is there: temperature and icon
        assertTrue(rows[0].shows(R.id.progress))
        ViewModelProvider(activity).get(ForecastWeatherViewModel::class.java).items[1].info = ProviderInfo("12°", android.R.drawable.ic_menu_day)
        activity.requireViewById<RecyclerView>(R.id.list).adapter!!.notifyDataSetChanged()
        layout(activity)
        val yrno = rows(activity)[1]
        assertFalse(rows(activity)[0].shows(R.id.temperature))
        assertFalse(yrno.shows(R.id.progress))
        assertTrue(yrno.shows(R.id.weather_icon))
        assertTrue(yrno.requireViewById<TextView>(R.id.temperature).text.startsWith("12"))
        assertTrue(yrno.requireViewById<ImageView>(R.id.weather_icon).drawable != null)

        click(activity, 1)
        assertEquals(listOf(false, true, false, false), rows(activity).map { it.checked() })
        assertNull(WeatherPreferences.getProviderId("forecast"))

        // leaving Foreca asks first; Yes stores and closes
        activity.onBackPressed()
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
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertNull(WeatherPreferences.getProviderId("forecast"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun locationScreen_listsForTheLocationOfTheExtras_andStoresTheChoiceOnBack() {
        HostApp.getInstance().model
        val paris = LocationInfo("2988507", "Paris", null, 1.0)
        paris.setProviderId("forecast", "nws")
        LocationInfoCollection.put(paris)
        val activity = start(ForecastWeatherLocationSettingsActivity::class.java) {
            putExtra(ForecastWeatherViewModel.EXTRA_LOCATION_ID, "2988507")
        }

        assertEquals("Paris", activity.title.toString())
        assertEquals(listOf(false, false, true, false), rows(activity).map { it.checked() })
        click(activity, 3)
        assertEquals(listOf(false, false, false, true), rows(activity).map { it.checked() })
        activity.onBackPressed()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("owm", paris.getProviderId("forecast"))
        assertNull(WeatherPreferences.getProviderId("forecast"))
        assertTrue(activity.isFinishing)
    }
}
