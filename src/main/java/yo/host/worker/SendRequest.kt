/*
 * Runs WeatherSender.send on the IO dispatcher, off the caller's main thread, and returns its
 * Boolean.
 */
package yo.host.worker

import app.report.WeatherSender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendRequest(val map: Map<String, String>) {
    suspend fun run(): Boolean {
        return withContext(Dispatchers.IO) {
            val sender = WeatherSender()
            sender.send(map)
        }
    }
}
