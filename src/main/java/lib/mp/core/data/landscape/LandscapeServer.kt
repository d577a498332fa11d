/*
 * Builds landscape file URLs from the configured server URL. It throws IllegalStateException when
 * no server is set, and IllegalArgumentException for an empty short id or one containing a slash.
 */
package lib.mp.core.data.landscape

import app.model.core.common.server.ServerConfig

/**
 * Addresses of landscape files on the app's server: <server>/landscape/<shortId>/<fileName>.
 */
object LandscapeServer {
    const val PATH = "/landscape/"

    @JvmStatic
    fun getFileUrl(shortId: String, fileName: String): String {
        val server = ServerConfig.serverUrl
        check(!server.isNullOrBlank()) { "server URL is not set" }
        require(shortId.isNotEmpty() && !shortId.contains('/')) { "bad landscape short id \"$shortId\"" }
        return server.trimEnd('/') + PATH + shortId + "/" + fileName
    }
}
