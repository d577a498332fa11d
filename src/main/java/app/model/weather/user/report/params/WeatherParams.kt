package app.model.weather.user.report.params

import android.os.Build
import rs.lib.mp.AppContext
import rs.lib.mp.locale.Localization

/**
 * Parameters sent with every user weather report: the app and platform it came from and the
 * user's language.
 */
object WeatherParams {
    @JvmStatic
    fun keys(): List<String> = listOf("app_version", "os", "os_version", "lang")

    /**
     * Returns null for any key not listed in keys().
     */
    @JvmStatic
    fun get(key: String): String? = when (key) {
        "app_version" -> {
            val context = AppContext.getContext()
            // versionName is null when the package declares none.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }
        "os" -> "android"
        "os_version" -> Build.VERSION.SDK_INT.toString()
        "lang" -> Localization.currentLanguage()
        else -> null
    }
}
