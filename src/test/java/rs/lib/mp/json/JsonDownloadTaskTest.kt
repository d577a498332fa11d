/*
 * Serves files from a temporary folder through LocalWebServer and checks how JsonDownloadTask
 * downloads, parses and reports them. RecordingTask logs the stored JSON at each onJsonLoaded
 * call, so tests see whether parsing reached that hook and what it held. The server starts before
 * and stops after every test. download starts a task and pumps the main looper until the task is
 * finished.
 */
package rs.lib.mp.json

import android.os.Looper
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.task.Task
import server.LocalWebServer

@RunWith(RobolectricTestRunner::class)
class JsonDownloadTaskTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: LocalWebServer

    /** Records what was stored when onJsonLoaded ran. */
    private class RecordingTask(url: String) : JsonDownloadTask(url, true) {
        /**
         * One entry per onJsonLoaded call, holding json as it was at that moment.
         */
        val loaded = ArrayList<String?>()
        override fun onJsonLoaded() {
            loaded.add(json?.toString())
        }
    }

    @Before
    fun startServer() {
        server = LocalWebServer(folder.root).start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    // downloads run on a worker thread and hand their result to the main looper
    private fun runUntilFinished(task: Task) {
        // Gives up after 10 s, with the task in the failure message.
        val deadline = System.currentTimeMillis() + 10_000
        while (!task.isFinished) {
            check(System.currentTimeMillis() < deadline) { "timed out: $task" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun download(path: String): RecordingTask {
        val task = RecordingTask(server.url(path))
        task.start()
        runUntilFinished(task)
        return task
    }

    @Test
    fun downloadsParsesAndStoresJsonBeforeOnJsonLoaded() {
        server.putFile("data/info.json", """{"version": 3, "items": [1, 2]}""")

        val task = download("data/info.json")

        assertTrue(task.isSuccess)
        assertEquals(3, task.getJsonObject()!!["version"]!!.jsonPrimitive.int)
        // json was already stored when the hook ran, and the hook ran once.
        assertEquals(listOf(task.json.toString()), task.loaded)
        // text keeps the response body as received, spacing included.
        assertEquals("""{"version": 3, "items": [1, 2]}""", task.text)
    }

    @Test
    fun failureResultAndErrorObjectFinishWithUpdateError() {
        server.putFile("failure.json", """{"result": "failure", "reason": "busy"}""")
        // ${'$'} puts a literal $ into the raw string, so the key sent is "$t".
        server.putFile("error.json", """{"error": {"${'$'}t": "location not found"}}""")

        val failure = download("failure.json")
        val error = download("error.json")

        for (task in listOf(failure, error)) {
            assertFalse(task.isSuccess)
            // Both server-reported failures end as "Update error", with the detail in
            // internalMessage. No JSON is stored and onJsonLoaded is not called.
            assertEquals("Update error", task.error!!.message)
            assertNull(task.json)
            assertTrue(task.loaded.isEmpty())
        }
        assertTrue(failure.error!!.internalMessage!!.contains("busy"))
        assertEquals("location not found", error.error!!.internalMessage)
    }

    @Test
    fun httpErrorFinishesWithErrorWithoutParsing() {
        // No file was put, so the server answers 404.
        val task = download("missing.json")

        assertFalse(task.isSuccess)
        assertEquals("httpError", task.error!!.id)
        assertTrue(task.error!!.internalMessage!!.startsWith("HTTP 404"))
        assertNull(task.json)
        assertTrue(task.loaded.isEmpty())
    }

    @Test
    fun badJsonFinishesWithLoadError() {
        // Truncated JSON that cannot be parsed.
        server.putFile("bad.json", """{"version": 3,""")

        val task = download("bad.json")

        assertFalse(task.isSuccess)
        assertEquals("loadError", task.error!!.id)
        assertNull(task.json)
    }

    @Test
    fun retryAfterErrorLoadsAgain() {
        // The first attempt gets a 404. Once the file exists, retry succeeds, and loaded has a
        // single entry because the failed attempt never reached the hook.
        val task = download("later.json")
        assertFalse(task.isSuccess)

        server.putFile("later.json", """[1, 2, 3]""")
        task.retry(true)
        runUntilFinished(task)

        assertTrue(task.isSuccess)
        assertEquals(3, task.getJsonArray()!!.size)
        assertEquals(1, task.loaded.size)
    }

    @Test
    fun cancelStopsTheDownloadAndSkipsParsing() {
        server.putFile("data.json", """{"version": 1}""")
        val task = RecordingTask(server.url("data.json"))
        task.start()
        // The download runs as the task's single child.
        val download = task.children.single()

        task.cancel()
        // the worker's late result is posted to the main looper and must be ignored there
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(task.isCancelled)
        assertTrue(download.isCancelled)
        assertNull(task.json)
        assertTrue(task.loaded.isEmpty())
    }
}
