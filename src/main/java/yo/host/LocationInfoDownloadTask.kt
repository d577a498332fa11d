package yo.host

import app.model.core.common.server.ServerConfig
import org.json.JSONException
import org.json.JSONObject
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.locale.Localization
import yo.lib.model.repository.Options
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * Downloads a location's info from the app's server (<server>/api/location/<id>, the JSON that
 * LocationInfo.toJson writes) and keeps it with the other infos, in the options too. JSON that is
 * no info of that id finishes the task with an error.
 */
class LocationInfoDownloadTask(val locationId: String) : JsonDownloadTask(ServerConfig.serverUrl + PATH + locationId) {

    /**
     * A body that is not a JSON object, or any JSONException from parsing, finishes the task with
     * an error instead of throwing.
     */
    override fun onJsonLoaded() {
        val info = try {
            LocationInfo.fromJson(JSONObject(json.toString()))
        } catch (e: JSONException) {
            null
        }
        // An info for another id is refused, so a wrong answer from the server never goes into the
        // collection under that id.
        if (info == null || info.id != locationId) {
            errorFinish(RsError("loadError", Localization.translate("Error"), "no location info for $locationId"))
            return
        }
        // The collection is updated before the location section is written, so the options stored
        // next include the new info.
        LocationInfoCollection.put(info)
        val options = Options.getRead()
        HostApp.getInstance().model.location.writeJson(options.getSection("location"))
        options.write()
    }

    companion object {
        /**
         * The id is appended as it stands, with no encoding.
         */
        const val PATH = "/api/location/"
    }
}
