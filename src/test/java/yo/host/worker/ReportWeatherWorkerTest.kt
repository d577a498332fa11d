/*
 * Tests the weather report worker and its enqueue and cancel helpers against a local web server
 * that records posts. startServer and stopServer swap ServerConfig's url for the server's around
 * each test. report builds one fixed observation whose age the caller sets and which is kept for
 * one hour, and runWorker builds the worker directly with a same-thread executor and polls its
 * future while idling the main looper, so the result, the posts and any cancellation can be read
 * as soon as it returns.
 */
package yo.host.worker

import android.os.Looper
import androidx.work.BackoffPolicy
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.model.core.common.server.ServerConfig
import com.google.common.util.concurrent.ListenableFuture
import java.util.UUID
import java.util.concurrent.Executor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.time.LongDate
import server.LocalWebServer

@RunWith(RobolectricTestRunner::class)
class ReportWeatherWorkerTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: LocalWebServer
    /**
     * Initialized before startServer replaces the url, so stopServer can restore it.
     */
    private val savedUrl = ServerConfig.serverUrl

    @Before
    fun startServer() {
        server = LocalWebServer(folder.root).start()
        ServerConfig.serverUrl = server.baseUrl
    }

    @After
    fun stopServer() {
        server.stop()
        ServerConfig.serverUrl = savedUrl
    }

    /**
     * The keep time is 60 × 60,000 = 3,600,000 ms, one hour; the null rain and NaN gust let a test
     * check that such values are left out.
     */
    private fun report(ageMs: Long) = ReportWeatherData(
        55.751244, 37.618423, LongDate.createGmt() - ageMs, 60 * 60_000L,
        mapOf("temperature" to 21.5f, "sky" to "overcast", "wind_dir" to 270, "pressure" to 1013.25, "rain" to null, "gust" to Float.NaN)
    )

    private fun runWorker(data: ReportWeatherData): ListenableFuture<ListenableWorker.Result> {
        // Runs each task on the calling thread, so no thread pool is involved.
        val direct = Executor { it.run() }
        // Run attempt is 1, and the progress and foreground updaters throw on any call.
        val parameters = WorkerParameters(
            UUID.randomUUID(), data.workerData, emptyList(), WorkerParameters.RuntimeExtras(), 1, direct,
            WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
            ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() }
        )
        val future = ReportWeatherWorker(context, parameters).startWork()
        val deadline = System.currentTimeMillis() + 15_000
        // Gives up after 15 seconds; idling the main looper each round lets callbacks posted to
        // the main thread run.
        while (!future.isDone) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return future
    }

    @Test
    fun enqueue_queuesUniqueDelayedWorkOnNetwork_replacingTheLastReport() {
        val direct = Executor { it.run() }
        val configuration = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build()
        // Installs a WorkManager with same-thread executors as the instance getInstance returns,
        // so enqueueing and queries complete before the next line.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(direct), true))
        val workManager = WorkManager.getInstance(context)

        ReportWeatherWorker.enqueue(context, report(0))
        val first = workManager.getWorkInfosForUniqueWork("SendWeatherWorker").get().single()
        ReportWeatherWorker.enqueue(context, report(0))
        // After the second enqueue under the same unique name the first work is replaced: its id
        // differs and only one work is still ENQUEUED.
        val infos = workManager.getWorkInfosForUniqueWork("SendWeatherWorker").get()
        // the first report is dropped, the second waits
        val second = infos.single { it.state == WorkInfo.State.ENQUEUED }
        assertNotEquals(first.id, second.id)

        val spec = WorkManagerImpl.getInstance(context).workDatabase.workSpecDao().getWorkSpec(second.id.toString())
        assertEquals(ReportWeatherWorker::class.java.name, spec.workerClassName)
        // The spec asks for a 1000 ms start delay, a connected network and exponential backoff.
        assertEquals(1000L, spec.initialDelay)
        assertEquals(NetworkType.CONNECTED, spec.constraints.requiredNetworkType)
        assertEquals(BackoffPolicy.EXPONENTIAL, spec.backoffPolicy)
        // The input data keeps the longitude exactly as given.
        assertEquals(37.618423, spec.input.getDouble("lon", 0.0), 0.0)

        ReportWeatherWorker.cancel(context)
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfoById(second.id).get().state)
    }

    @Test
    fun worker_sendsTheFormattedReportToTheServer() {
        // Ten minutes old is within the one-hour keep time, so the report is sent.
        val data = report(10 * 60_000L)
        val future = runWorker(data)

        assertEquals(ListenableWorker.Result.success(), future.get())
        val post = server.awaitPosts(1, 5000).single()
        assertEquals("/api/weather/report", post.path)
        val form = post.form()
        // Coordinates go out with four decimals: 55.751244 becomes "55.7512".
        assertEquals("55.7512", form["lat"])
        assertEquals("37.6184", form["lon"])
        // The observation time is LongDate.format of the gmt with "Z" appended.
        assertEquals(LongDate.format(data.gmt) + "Z", form["utc_observed"])
        assertEquals("21.5", form["temperature"])
        assertEquals("overcast", form["sky"])
        assertEquals("270", form["wind_dir"])
        assertEquals("1013.25", form["pressure"])
        assertEquals("android", form["os"])
        assertTrue(form.getValue("cid").isNotEmpty())
        // null, NaN and the keep time are not sent
        assertFalse(form.containsKey("rain") || form.containsKey("gust") || form.containsKey("holdFor"))
    }

    @Test
    fun reportOlderThanItsKeepTime_isDroppedUnsent() {
        // 61 minutes is past the 60-minute keep time, so the future ends cancelled and nothing is
        // posted.
        val future = runWorker(report(61 * 60_000L))

        assertTrue(future.isCancelled)
        assertTrue(server.getPosts().isEmpty())
    }

    @Test
    fun failedSend_asksForRetry() {
        // With the server stopped the send fails, which asks for a retry.
        server.stop()
        assertEquals(ListenableWorker.Result.retry(), runWorker(report(0)).get())
    }

    @Test
    fun exceptionWhileSending_failsTheWork() {
        // A null server url makes sending throw, which fails the work without any post.
        ServerConfig.serverUrl = null
        assertEquals(ListenableWorker.Result.failure(), runWorker(report(0)).get())
        assertTrue(server.getPosts().isEmpty())
    }
}
