package yo.activity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.event.EventListener

@RunWith(RobolectricTestRunner::class)
class YoBackStackTest {
    @Test
    fun pushSkipsTheTopAgainAndPopDispatchesTheNewTop() {
        val stack = YoBackStack()
        val tops = ArrayList<YoBackStack.BackStackItem?>()
        stack.changedSignal.add(object : EventListener<YoBackStack.PopItemEvent> {
            override fun onEvent(value: YoBackStack.PopItemEvent?) {
                tops.add(value!!.item)
            }
        })
        stack.pushItem(YoBackStack.LocationBackStackItem("1"))
        stack.pushItem(YoBackStack.LocationBackStackItem("2"))
        stack.pushItem(YoBackStack.LocationBackStackItem("2"))
        assertTrue(stack.popItem())
        assertEquals(YoBackStack.LocationBackStackItem("1"), tops[0])
        assertTrue(stack.popItem())
        assertNull(tops[1])
        assertFalse(stack.popItem())
        assertEquals(2, tops.size)
        assertTrue(stack.isEmpty)
    }

    @Test
    fun locationItemsCompareByLocationId() {
        assertEquals(YoBackStack.LocationBackStackItem("1"), YoBackStack.LocationBackStackItem("1"))
        assertNotEquals(YoBackStack.LocationBackStackItem("1"), YoBackStack.LocationBackStackItem("2"))
        assertNotEquals(YoBackStack.LocationBackStackItem("1"), YoBackStack.BackStackItem("location"))
    }

    @Test
    fun changesOffTheMainThreadAreRefused() {
        val stack = YoBackStack()
        var error: Throwable? = null
        val thread = Thread {
            try {
                stack.pushItem(YoBackStack.BackStackItem("x"))
            } catch (t: Throwable) {
                error = t
            }
        }
        thread.start()
        thread.join()
        assertTrue(error != null)
        assertTrue(stack.isEmpty)
    }
}
