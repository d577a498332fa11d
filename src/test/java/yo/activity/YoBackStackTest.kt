/*
 * Checks YoBackStack's push, pop and change signal in one scenario, and that a push from a thread
 * other than the main one fails and leaves the stack unchanged.
 */
package yo.activity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.activity.YoBackStack.LocationBackStackItem

@RunWith(RobolectricTestRunner::class)
class YoBackStackTest {
    @Test
    fun pushSkipsAnEqualTopPopDispatchesTheNewTopAndOnlyTheMainThreadChangesIt() {
        val stack = YoBackStack()
        val tops = ArrayList<Any?>()
        // After each pop the signal carries a PopItemEvent with the new top, which is null once
        // the stack is empty.
        stack.changedSignal.add { e: Any? -> tops.add((e as YoBackStack.PopItemEvent).item) }
        // The second "2" equals the top and is skipped, so the stack holds two items: two pops
        // succeed and the third returns false.
        listOf("1", "2", "2").forEach { stack.pushItem(LocationBackStackItem(it)) }
        assertTrue(stack.popItem() && stack.popItem())
        assertFalse(stack.popItem())
        // The first pop exposes "1" and the second leaves nothing, hence the list [1, null].
        assertEquals(listOf(LocationBackStackItem("1"), null), tops)
        assertNotEquals(LocationBackStackItem("1"), YoBackStack.BackStackItem("location"))

        var error: Throwable? = null
        // The push runs on a worker thread and throws; the error is kept and the stack is still
        // empty afterwards.
        Thread { error = runCatching { stack.pushItem(LocationBackStackItem("3")) }.exceptionOrNull() }.apply { start(); join() }
        assertTrue(error != null && stack.isEmpty)
    }
}
