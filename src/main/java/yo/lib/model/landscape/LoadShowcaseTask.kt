package yo.lib.model.landscape

import app.model.core.common.server.ServerConfig
import kotlinx.serialization.SerializationException
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.locale.Localization
import rs.lib.mp.time.Time

/**
 * Downloads the showcase from the server into the repository's model, then stores it. A showcase
 * that can't be read finishes the task with an error and leaves the model as it was.
 */
class LoadShowcaseTask(private val repository: LandscapeShowcaseRepository) : JsonDownloadTask(url()) {

    override fun onJsonLoaded() {
        // Assumes json is set whenever this is called; otherwise checkNotNull throws.
        val text = checkNotNull(json).toString()
        val model = repository.getShowcaseModel()
        try {
            model.readServerJson(text)
        } catch (e: SerializationException) {
            errorFinish(RsError("loadError", Localization.translate("Update error"), e.message))
            return
        }
        // One reading for both timestamps, so they match.
        val now = Time.now()
        model.timestamp = now
        model.versionCheckTimestamp = now
        repository.writeAsync()
    }

    companion object {
        const val PATH = "/api/showcase"

        @JvmStatic
        fun url(): String = ServerConfig.serverUrl + PATH
    }
}
