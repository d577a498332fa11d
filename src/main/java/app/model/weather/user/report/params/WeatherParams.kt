package app.model.weather.user.report.params

import android.os.Build
import rs.lib.mp.AppContext
import rs.lib.mp.locale.Localization

/**
 * Parameters sent with every user weather report: the app and platform it came from and the
 * user's language, plus any the app sets with put().
 */
object WeatherParams {
    private val extra = LinkedHashMap<String, String?>()

    @JvmStatic
    fun keys(): List<String> = listOf("app_version", "os", "os_version", "lang") + extra.keys

    @JvmStatic
    fun get(key: String): String? = when (key) {
        "app_version" -> {
            val context = AppContext.getContext()
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }
        "os" -> "android"
        "os_version" -> Build.VERSION.SDK_INT.toString()
        "lang" -> Localization.currentLanguage()
        else -> extra[key]
    }

    @JvmStatic
    fun put(key: String, value: String?) {
        extra[key] = value
    }
}
