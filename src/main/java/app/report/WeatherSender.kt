package app.report

import app.model.core.common.server.ServerConfig
import core.log.D
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Posts a user weather report to the server as a form. Blocking: call it off the main thread.
 */
class WeatherSender {
    /**
     * true when the server took the report (HTTP 2xx); false when it could not be reached or
     * refused it, so the caller may try again. Throws when no server URL is set.
     */
    fun send(params: Map<String, String>): Boolean {
        val serverUrl = ServerConfig.serverUrl
        // check throws IllegalStateException, which the IOException catch below does not catch.
        check(!serverUrl.isNullOrBlank()) { "server URL is not set" }
        // Each key and value is URL-encoded, so "a b" becomes "a+b". An empty map gives an empty
        // body.
        val body = params.entries.joinToString("&") { (k, v) -> enc(k) + "=" + enc(v) }.toByteArray()
        var connection: HttpURLConnection? = null
        return try {
            // PATH starts with "/", and a URL read at start has its trailing slashes trimmed.
            connection = URL(serverUrl + PATH).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            // Sends the body with a known Content-Length instead of in chunks; it must match
            // body.size exactly.
            connection.setFixedLengthStreamingMode(body.size)
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            D.p("WeatherSender", "send: HTTP $code")
            code in 200..299
        } catch (e: IOException) {
            D.p("WeatherSender", "send: $e")
            false
        } finally {
            // Runs after success and after failure.
            connection?.disconnect()
        }
    }

    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    companion object {
        const val PATH = "/api/weather/report"
        private const val TIMEOUT_MS = 15000
    }
}
