/*
 * Performs the send and completes the worker's future: success on true, or retry on false so
 * WorkManager applies the backoff set in enqueue. The Toast appears only in debug builds.
 */
package yo.host.worker

import androidx.work.ListenableWorker
import android.widget.Toast
import core.log.D
import rs.lib.mp.Config

internal class SendCoroutine(val worker: ReportWeatherWorker, val map: Map<String, String>) {
    suspend fun run() {
        val success = SendRequest(map).run()
        D.p("ReportWeatherWorker", "send: success=$success")
        if (Config.isDebug) {
            Toast.makeText(worker.applicationContext, "User weather send success=$success", Toast.LENGTH_LONG).show()
        }
        worker.myCompleter.set(if (success) ListenableWorker.Result.success() else ListenableWorker.Result.retry())
    }
}
