/*
 * Catches exceptions escaping the send coroutine, logs them and finishes the worker's future with
 * failure, which WorkManager does not retry.
 */
package yo.host.worker

import androidx.work.ListenableWorker
import core.log.D
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ErrorHandler(val worker: ReportWeatherWorker) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        D.p("ReportWeatherWorker", "send: error $exception")
        // Relies on myCompleter having been set in requestWork before send launched the coroutine.
        worker.myCompleter.set(ListenableWorker.Result.failure())
    }
}
