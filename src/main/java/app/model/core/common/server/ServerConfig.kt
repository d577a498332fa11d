package app.model.core.common.server

import java.net.URI

/**
 * The app's server address, a setting: taken from the system property [URL_PROPERTY] at start
 * and set by the host (or a test) with [serverUrl]. Null means no server is configured.
 */
object ServerConfig {
    const val URL_PROPERTY = "app.server.url"

    @JvmField
    var serverUrl: String? = System.getProperty(URL_PROPERTY)?.trimEnd('/')

    /** Short text for reports: "server=<host[:port]>" or "server=none". */
    @JvmStatic
    fun getInfo(): String {
        val url = serverUrl
        if (url.isNullOrBlank()) return "server=none"
        val host = try {
            val uri = URI(url)
            // A URL without a host is shown as it is. A port of -1 means none was given.
            if (uri.host == null) url else if (uri.port == -1) uri.host else uri.host + ":" + uri.port
        } catch (e: Exception) {
            // Text that URI cannot parse is reported as it is.
            url
        }
        return "server=$host"
    }
}
