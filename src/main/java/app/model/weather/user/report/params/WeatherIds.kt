package app.model.weather.user.report.params

import java.util.UUID
import yo.host.store.settings.GeneralSettings

/** Ids sent with user weather reports. */
object WeatherIds {
    private const val KEY_CLIENT_ID = "client_id"

    /**
     * The client id: the install's random id in the general settings (the host makes it when it
     * loads; made here when it is not there yet), so the server can tell one install's reports
     * from another's without knowing who sent them.
     */
    @JvmStatic
    @Synchronized
    fun cid(): String {
        // An id that already exists is kept, so one install always sends the same id.
        GeneralSettings.getString(KEY_CLIENT_ID)?.let { return it }
        val id = UUID.randomUUID().toString()
        GeneralSettings.setString(KEY_CLIENT_ID, id)
        return id
    }
}
