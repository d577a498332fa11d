/*
 * Drives AsyncTask with ManualTask children. A ManualTask only logs its start and finishes when
 * the test calls done or errorFinish, so the order of starts and the parent's state can be checked
 * step by step. The last test checks EventDispatcher listener removal by bound reference and
 * during dispatch.
 */
package rs.lib.mp.task

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.RsError
import rs.lib.mp.event.EventDispatcher

@RunWith(RobolectricTestRunner::class)
class AsyncTaskTest {
    /** A task that finishes when the test says so. */
    private class ManualTask(val log: MutableList<String>, val id: String) : Task() {
        override fun doStart() {
            log.add("start $id")
        }
    }

    @Test
    fun successiveChildWaitsForEarlierChildrenAndParentEndsWithTheLast() {
        val log = ArrayList<String>()
        val a = ManualTask(log, "a")
        val b = ManualTask(log, "b")
        val c = ManualTask(log, "c")
        val parent = object : AsyncTask() {
            override fun doInit() {
                add(a)
                add(b)
                // "successive" makes c wait until a and b are both done. a and b start together
                // when the parent starts.
                add(c, false, "successive")
            }
        }
        parent.start()
        assertEquals(listOf("start a", "start b"), log)

        a.done()
        assertFalse(c.isStarted)
        b.done()
        assertEquals(listOf("start a", "start b", "start c"), log)
        assertFalse(parent.isFinished)

        c.done()
        assertTrue(parent.isSuccess)
    }

    @Test
    fun childErrorFailsTheParentUnlessTheChildMayFail() {
        val log = ArrayList<String>()
        val optional = ManualTask(log, "optional")
        val required = ManualTask(log, "required")
        val parent = AsyncTask()
        // The true flag lets this child fail without failing the parent.
        parent.add(optional, true)
        parent.add(required)
        parent.start()

        optional.errorFinish(RsError("error", "optional failed"))
        assertTrue(parent.isRunning)

        val error = RsError("error", "required failed")
        required.errorFinish(error)
        assertFalse(parent.isSuccess)
        // The parent keeps the very error object the required child finished with.
        assertSame(error, parent.error)
    }

    private var calls = 0
    private fun onEvent(@Suppress("UNUSED_PARAMETER") e: Any?) {
        calls++
    }

    @Test
    fun boundReferenceMadeAgainRemovesTheListenerAndRemovalDuringDispatchIsHonoured() {
        val dispatcher = EventDispatcher<Any>()
        dispatcher.add(::onEvent)
        // A second ::onEvent reference is a new object, yet remove still finds the listener added
        // with the first.
        dispatcher.remove(::onEvent)
        dispatcher.dispatch("x")
        assertEquals(0, calls)

        // the first listener removes the second before the second is reached
        val second: (Any) -> Unit = { calls += 10 }
        dispatcher.add { dispatcher.remove(second); calls++ }
        dispatcher.add(second)
        dispatcher.dispatch("y")
        // Only the first listener's increment counts; the removed second one never adds its 10.
        assertEquals(1, calls)
    }
}
