/*
 * Lays out ad views inside an activity and checks the sizes and positions they take, then checks
 * the item list and enabled flag of SlotConfig. layoutAt measures a view with exact specs and then
 * lays it out at the origin; width, left and top are only set after both calls.
 */
package com.my.target

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdViewsTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * An EXACTLY spec makes the view take the given size unless the view overrides its own
     * measurement.
     */
    private fun exactly(size: Int) = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)

    private fun layoutAt(view: View, width: Int, height: Int) {
        view.measure(exactly(width), exactly(height))
        view.layout(0, 0, width, height)
    }

    @Test
    fun centeredImageFrame_placesTheImageInTheMiddleAtItsOwnSize() {
        val frame = CenteredImageFrame(activity)
        frame.setImageBitmap(Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888))
        layoutAt(frame, 200, 100)

        val image = frame.getChildAt(0) as ImageView
        assertEquals(50, image.width)
        assertEquals(30, image.height)
        // The 50×30 image sits centred in 200×100: left = (200 - 50) / 2 = 75, top = (100 - 30) /
        // 2 = 35.
        assertEquals(75, image.left)
        assertEquals(35, image.top)
    }

    @Test
    fun fixedHeightImageView_takesTheBitmapsAspectAtTheHeightLeftAfterPadding() {
        val view = FixedHeightImageView(activity)
        view.setPadding(5, 10, 15, 10)
        view.setFixedHeight(100)

        // The measured size is read without a measure call from the test, so setting the bitmap
        // already sizes the view.
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888))
        // 80 px of content height at 2:1, plus 20 px of horizontal padding
        assertEquals(180, view.measuredWidth)
        assertEquals(100, view.measuredHeight)
        // An exact 500×500 spec is ignored; the 180×100 from the fixed height and bitmap stays.
        view.measure(exactly(500), exactly(500))
        assertEquals(180, view.measuredWidth)
        assertEquals(100, view.measuredHeight)

        // With no bitmap, only the 5 + 15 px of horizontal padding is left as width.
        view.setImageBitmap(null)
        assertEquals(20, view.measuredWidth)
        view.setFixedHeight(15)
        view.setImageBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))
        // padding leaves no height: the width is the padding only
        assertEquals(20, view.measuredWidth)
        assertEquals(15, view.measuredHeight)

        // Without setFixedHeight, the view takes exactly the size the spec gives.
        val free = FixedHeightImageView(activity)
        free.setImageBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))
        free.measure(exactly(300), exactly(70))
        assertEquals(300, free.measuredWidth)
        assertEquals(70, free.measuredHeight)
    }

    @Test
    fun scaledLayoutManager_measuresChildrenAgainstThreeQuartersOfItsWidth() {
        val list = RecyclerView(activity)
        list.layoutManager = object : ScaledLinearLayoutManager() {}
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                FrameLayout(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 1
        }
        list.setPadding(10, 0, 10, 0)
        layoutAt(list, 800, 300)

        val child = list.getChildAt(0)
        // Children are measured against three quarters of the list's width, minus padding: 800 ×
        // 3/4 = 600, less 10 + 10 px = 580. The height is the full 300.
        assertEquals(600 - 20, child.measuredWidth)
        assertEquals(300, child.measuredHeight)
    }

    @Test
    fun slotConfig_handsOutItsItemsLive_andAWrapperDisablesIt() {
        val config = SlotConfig.create()
        assertTrue(config.isEnabled)
        val banner = AdBanner()
        config.addItem(banner)
        // items is the config's own list, so adding to it counts the same as addItem.
        config.items.add(AdBanner())
        assertSame(banner, config.items[0])
        assertEquals(2, config.items.size)

        // While a wrapper is set, isEnabled is false even after setEnabled(true). Clearing the
        // wrapper brings back the flag that was set.
        config.setWrapper(ResultWrapper())
        config.setEnabled(true)
        assertFalse(config.isEnabled)
        config.setWrapper(null)
        assertTrue(config.isEnabled)
        config.setEnabled(false)
        assertFalse(config.isEnabled)
    }
}
