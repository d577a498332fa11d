/*
 * Checks that AppdataRepository writes one row per file path, holding an expiration time as GMT
 * text, and that LoadAppdataFileEntities reads those rows back. Each test opens the database
 * through Locator before it runs and closes it afterwards. The load task is run by pumping the
 * Robolectric main looper until it finishes.
 */
package yo.lib.model.appdata

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.data.local.db.di.Locator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.time.Time

@RunWith(RobolectricTestRunner::class)
class AppdataRepositoryTest {
    @Before
    fun openDatabase() {
        Locator.open(RuntimeEnvironment.getApplication(), null)
    }

    @After
    fun closeDatabase() {
        Locator.close()
    }

    /**
     * Starts the load and idles the main looper every 5 ms until the task finishes, failing after
     * 10 seconds; it then requires success.
     */
    private fun loadEntities(): LoadAppdataFileEntities {
        val task = LoadAppdataFileEntities()
        task.start()
        val deadline = System.currentTimeMillis() + 10_000
        while (!task.isFinished) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(task.isSuccess)
        return task
    }

    @Test
    fun markFileUsage_storesExpirationAsGmtText_andLoadReadsEveryRow() {
        val repository = AppdataRepository()
        val before = Time.now()
        // The expiration is the current time plus the given age, so LANDSCAPE_EXPIRATION_AGE_MS is
        // added to the time taken just before this call.
        repository.markFileUsage("/data/landscapes/town.jpg", AppdataRepository.LANDSCAPE_EXPIRATION_AGE_MS)
        repository.markFileUsage("/data/textures/sky.png", 60_000L)

        val rows = loadEntities().entities.associateBy { it.path }
        assertEquals(2, rows.size)
        val expiration = Time.parseGmtString(rows.getValue("/data/landscapes/town.jpg").expirationGmt)
        val expected = before + AppdataRepository.LANDSCAPE_EXPIRATION_AGE_MS
        // GMT text keeps whole seconds
        assertTrue("$expiration vs $expected", expiration in expected - 1000..expected + 5000)
        // The text ends in Z, the GMT marker used by Time.toGmtString and parseGmtString.
        assertTrue(rows.getValue("/data/textures/sky.png").expirationGmt.endsWith("Z"))
    }

    @Test
    fun markingAFileAgain_movesItsExpiration_oneRowPerFile() {
        val repository = AppdataRepository()
        repository.setFileExpirationGmt("/data/a.jpg", Time.parseGmtString("2024-01-01T00:00:00Z"))
        // Setting the same path again must update its row, leaving one row with the later February
        // date.
        repository.setFileExpirationGmt("/data/a.jpg", Time.parseGmtString("2024-02-01T00:00:00Z"))

        val rows = loadEntities().entities
        assertEquals(1, rows.size)
        assertEquals("2024-02-01T00:00:00Z", rows[0].expirationGmt)
    }
}
