/*
 * Checks LandscapeShowcaseRepository against the database opened by Locator and, in the last test,
 * against a LocalWebServer. Writes are asynchronous, so each test pumps the Robolectric main
 * looper until the group table or the task shows the expected state. storedRepository fills the
 * model from serverJson, sets a timestamp, marks one viewed landscape and waits until both group
 * rows exist; the later tests start from that stored state. Read tasks return the repository's own
 * showcaseModel, or a new empty model when the stored JSON cannot be parsed.
 */
package yo.lib.model.landscape

import android.os.Looper
import app.data.local.db.di.Locator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.model.core.common.server.ServerConfig
import server.LocalWebServer
import rs.lib.mp.time.Time

@RunWith(RobolectricTestRunner::class)
class LandscapeShowcaseRepositoryTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Showcase 7 with groups 1 and 2; the tests count group rows to know that a write has
     * finished.
     */
    private val serverJson = """{"id": 7, "groups": [{"id": 1}, {"id": 2}]}"""

    @Before
    fun openDatabase() {
        Locator.open(RuntimeEnvironment.getApplication(), null)
    }

    @After
    fun closeDatabase() {
        Locator.close()
    }

    /**
     * Idles the main looper every 5 ms until the condition holds, failing after 10 seconds.
     */
    private fun runMainUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun storedGroupIds() = Locator.component.groupDao.getGroups().executeAsList().map { it.groupId }

    private fun storedRepository(): LandscapeShowcaseRepository {
        val repository = LandscapeShowcaseRepository()
        repository.showcaseModel.readServerJson(serverJson)
        repository.showcaseModel.timestamp = Time.parseGmtString("2024-05-01T10:00:00Z")
        repository.showcaseModel.groups[0].localModel.viewedLandscapes.add("shore")
        repository.writeAsync()
        // The write is done only once both group rows are present, so later reads see the whole
        // showcase.
        runMainUntil { storedGroupIds().size == 2 }
        return repository
    }

    @Test
    fun writtenShowcase_isReadBackWithItsGroups_onTheMainThread() {
        storedRepository()

        val reader = LandscapeShowcaseRepository()
        val task = reader.createReadShowcaseTask()
        task.start()
        runMainUntil { task.isFinished }

        val model = task.result
        // The task fills and returns the reader's own model object rather than a separate copy.
        assertSame(reader.showcaseModel, model)
        assertEquals(7L, model.id)
        assertEquals("2024-05-01T10:00:00Z", Time.toGmtString(model.timestamp))
        assertEquals(listOf(1L, 2L), model.groups.map { it.groupId })
        // Each group's local data, here the viewed landscape set, is restored along with the
        // showcase.
        assertEquals(setOf("shore"), model.groups[0].localModel.viewedLandscapes)
    }

    @Test
    fun writeAsync_replacesTheStoredShowcase_evenWithNoGroups() {
        val repository = storedRepository()
        repository.showcaseModel.readServerJson("""{"id": 8, "groups": []}""")
        repository.writeAsync()
        // A showcase with no groups must still replace the stored one: its group rows go, and one
        // showcase row remains, with id 8 and a group count of 0.
        runMainUntil { storedGroupIds().isEmpty() }

        val showcases = Locator.component.showcaseDao.getShowcases().executeAsList()
        assertEquals(listOf(8L), showcases.map { it.id })
        assertEquals(0L, showcases[0].groupCount)
    }

    @Test
    fun unreadableStoredJson_resetsTheModel() {
        // The last value is JSON that cannot be parsed, which the read task must handle by
        // starting over.
        Locator.component.showcaseDao.insert(3, "2024-05-01T10:00:00Z", 1, 0, 0, "{broken")
        val repository = LandscapeShowcaseRepository()
        val before = repository.showcaseModel
        val task = repository.createReadShowcaseTask()
        task.start()
        runMainUntil { task.isFinished }

        // The repository's model is replaced by a new empty one with id 0 and no groups.
        assertNotSame(before, repository.showcaseModel)
        assertEquals(0L, task.result.id)
        assertTrue(task.result.groups.isEmpty())
    }

    @Test
    fun writeGroupAsync_addsOneGroupRow() {
        val repository = storedRepository()
        val group = repository.showcaseModel.groups[1]
        group.localModel.viewedLandscapes.add("harbour")
        repository.writeGroupAsync(group)
        // writeGroupAsync adds a row rather than updating one, so the count goes from 2 to 3.
        runMainUntil { storedGroupIds().size == 3 }

        val row = Locator.component.groupDao.getGroups().executeAsList().last()
        assertEquals(2L, row.groupId)
        assertEquals(7L, row.showcaseId)
        // The group row keeps its showcase id and stores only the local data as JSON,
        // {"viewed":[...]}.
        assertEquals("""{"viewed":["harbour"]}""", row.json)
    }

    @Test
    fun requestLoadShowcaseTask_sharesTheRunningLoad_andClearsItWhenDone() {
        val server = LocalWebServer(folder.root).start()
        // serverUrl is global, so it is saved here and restored in finally.
        val savedUrl = ServerConfig.serverUrl
        try {
            ServerConfig.serverUrl = server.baseUrl
            val repository = LandscapeShowcaseRepository()
            val task = repository.requestLoadShowcaseTask()
            // While a load is running, a second request returns the same task instead of starting
            // another.
            assertSame(task, repository.requestLoadShowcaseTask())
            runMainUntil { task.isFinished }
            // nothing served yet
            assertTrue(task.error != null)
            // A finished task is cleared even when it failed, so the next request starts a fresh
            // load.
            assertNull(repository.loadShowcaseTask)

            server.putFile("api/showcase", serverJson)
            val second = repository.requestLoadShowcaseTask()
            assertNotSame(task, second)
            runMainUntil { second.isFinished }
            assertTrue(second.isSuccess)
            assertNull(repository.loadShowcaseTask)
            assertEquals(7L, repository.showcaseModel.id)
            assertEquals(2, repository.showcaseModel.groupCount)
            // and it is stored
            runMainUntil { storedGroupIds() == listOf(1L, 2L) }
        } finally {
            server.stop()
            ServerConfig.serverUrl = savedUrl
        }
    }
}
