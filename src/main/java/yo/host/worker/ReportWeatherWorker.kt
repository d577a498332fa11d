/*
 * Runs a WorkManager job that reports weather parameters. startWork creates a future, and
 * requestWork stores its completer in myCompleter. AgeCheckRunnable then decides whether send
 * runs, and send flattens the input plus WeatherParams into a string map for SendCoroutine on the
 * main dispatcher. AgeCheckRunnable, SendCoroutine and ErrorHandler finish the future, and enqueue
 * and cancel share one unique work name.
 */
package yo.host.worker

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.model.weather.user.report.params.WeatherIds
import app.model.weather.user.report.params.WeatherParams
import com.google.common.util.concurrent.ListenableFuture
import core.log.D
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import rs.lib.mp.MpRunnable
import rs.lib.mp.time.LongDate
import yo.host.HostApp as Host
import yo.lib.mp.model.location.Location
import java.util.concurrent.TimeUnit

class ReportWeatherWorker constructor(context: Context, parameters: WorkerParameters) : ListenableWorker(context, parameters) {
    /**
     * Assigned in requestWork's deferred runnable; SendCoroutine and ErrorHandler read it, so send
     * must not run before that assignment.
     */
    internal lateinit var myCompleter: CallbackToFutureAdapter.Completer<Result>
    private var job: Job? = null

    override fun startWork(): ListenableFuture<Result> {
        D.p("ReportWeatherWorker", "startWork:")
        val future = CallbackToFutureAdapter.getFuture<Result> { completer ->
            requestWork(this, completer)
        }
        // Runs onFutureDone once the future finishes in any way, including by cancellation.
        future.addListener({ onFutureDone(future, this) }, AppExecutors.mainThread())
        return future
    }


    /**
     * Turns one input value into its report string: an Int 5 becomes "5", and a gmt Long goes
     * through LongDate.format with "Z" appended. An unmatched type such as Boolean throws.
     */
    private fun formatParam(name: String, value: Any?): String {
        if (name == ReportWeatherData.KEY_LAT) {
            return Location.formatLatitude(value as Double?) ?: ""
        }
        if (name == ReportWeatherData.KEY_LON) {
            return Location.formatLongitude(value as Double?) ?: ""
        }
        if (name == ReportWeatherData.KEY_GMT) {
            return LongDate.format(value as Long?) + "Z"
        }
        if (value is Double) {
            return Location.format(value) ?: ""
        }
        if (value is Int) {
            return value.toString()
        }
        if (value is Float) {
            return value.toString()
        }
        if (value is String) {
            return value
        }
        // Thrown inside send before the coroutine starts, so ErrorHandler never sees it and it
        // reaches send's caller.
        throw IllegalArgumentException("Unexpected parameter ${name}")
    }


    internal fun send(inputData: Data) {
        val data = ReportWeatherData.fromWorkerData(inputData)
        D.p("ReportWeatherWorker", "send: gmt=${LongDate.format(data.gmt)}")
        val errorHandler = ErrorHandler(this)
        // Skip null and NaN values and the holdFor key, then format the rest as strings
        val map: MutableMap<String, String> = inputData.keyValueMap.filter { (_, value) ->
            when (value) {
                null -> false
                is Float -> !value.isNaN()
                is Double -> !value.isNaN()
                else -> true
            }
        }.filter { (k, _) -> k != ReportWeatherData.KEY_KEEP }.mapValues { (k, v) -> formatParam(k, v) }.toMutableMap()
        // Adds every WeatherParams key, writing missing values as the string "null". toMap puts
        // them into map, so they overwrite input keys of the same name, and cid then overwrites
        // both.
        WeatherParams.keys().associateWith { WeatherParams.get(it) ?: "null" }.toMap(map)
        map["cid"] = WeatherIds.cid()
        val send = SendCoroutine(this, map)
        // ErrorHandler in the context receives exceptions from send.run, and Main lets
        // SendCoroutine show its Toast.
        job = GlobalScope.launch(errorHandler + Dispatchers.Main) {
            send.run()
        }
    }

    companion object {

        private fun requestWork(self: ReportWeatherWorker, completer: CallbackToFutureAdapter.Completer<Result>): Any? {
            return Host.geti().requestLoad(object : MpRunnable {
                override fun run() {
                    self.myCompleter = completer
                    Host.geti().requestLoad(AgeCheckRunnable(self, completer))
                }
            })
        }


        private fun onFutureDone(future: ListenableFuture<*>, self: ReportWeatherWorker) {
            // A cancelled future stops a send that is still in flight; job is still null if
            // cancellation came before send launched it.
            if (future.isCancelled) {
                self.job?.cancel()
                self.job = null
            }

            if (future.isDone) {
                D.p("ReportWeatherWorker", "done")
            }
        }

        fun cancel(context: Context) {
            D.p("ReportWeatherWorker", "cancel")
            WorkManager.getInstance(context).cancelUniqueWork("SendWeatherWorker")
        }

        fun enqueue(context: Context, data: ReportWeatherData) {
            D.p("ReportWeatherWorker", "enqueue")
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val inputData = data.workerData

            val request = OneTimeWorkRequest.Builder(ReportWeatherWorker::class.java)
                .setInitialDelay(1, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .setInputData(inputData)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5, TimeUnit.MINUTES)
                .build()

            // REPLACE cancels any unfinished work under this name, so only the newest data is
            // reported.
            WorkManager.getInstance(context).enqueueUniqueWork("SendWeatherWorker", ExistingWorkPolicy.REPLACE, request)
        }

    }


}
