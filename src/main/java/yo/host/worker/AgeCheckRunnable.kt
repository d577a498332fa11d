/*
 * Checks queued weather data for freshness before reporting it: stale data cancels the work
 * future, and fresh data goes on to the worker's send.
 */
package yo.host.worker

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import core.log.D
import rs.lib.mp.MpRunnable
import rs.lib.mp.time.LongDate

internal class AgeCheckRunnable(val worker: ReportWeatherWorker, val completer: CallbackToFutureAdapter.Completer<ListenableWorker.Result>) : MpRunnable {
    override fun run() {
        val data = ReportWeatherData.fromWorkerData(worker.inputData)
        val now = LongDate.createGmt()
        val age = now - data.gmt
        // Only data strictly older than keepWeatherMs is dropped; for example, an age of 7 000 ms
        // against a limit of 5 000 ms cancels the work.
        if (age > data.keepWeatherMs) {
            D.p("ReportWeatherWorker", "skipping work because data is too old - $age ms")
            completer.setCancelled()
            return
        }

        worker.send(worker.inputData)
    }
}
