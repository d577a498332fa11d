/*
 * Runs BitmapLoadTask on real image files written to a temporary folder. It checks decoded sizes,
 * error messages, BitmapManager's live count and task registry, and cancellation. The decode runs
 * on a loader thread and posts its result to the main looper, so each test pumps that looper
 * through runMainUntil. A live count taken before the start must be matched again once the data is
 * released.
 */
package rs.lib.android.bitmap

import android.os.Looper
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// real decoding: a missing file decodes to null, as on a device
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class BitmapLoadTaskTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun writeImage(name: String, width: Int, height: Int, format: String): String {
        val file = File(folder.root, name)
        // A blank ARGB image of the given size; only its dimensions are checked.
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), format, file)
        return file.absolutePath
    }

    // the loader thread posts its result to the main looper
    private fun runMainUntil(condition: () -> Boolean) {
        // Waits at most 10 s, then fails with "timed out".
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // idle runs the messages posted so far; the short sleep gives the loader thread time
            // to post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun pngFromFile_isSizedFromItsHeader_andHandedToListenersOnTheMainThread() {
        val path = writeImage("sky.png", 8, 4, "png")
        val task = BitmapLoadTask(path)
        var seen: BitmapData? = null
        task.onFinishCallback = rs.lib.mp.task.Task.TaskFinishCallback {
            assertEquals(Looper.getMainLooper(), Looper.myLooper())
            seen = task.getBitmapData()
        }
        // Taken before start so the count can be checked to return to it after release.
        val liveBefore = BitmapManager.getLiveCount()
        task.start()
        runMainUntil { task.isFinished }

        assertTrue(task.isSuccess)
        val data = checkNotNull(seen)
        assertEquals(8, data.width)
        assertEquals(4, data.height)
        // 8 × 4 = 32 pixels.
        assertEquals(32, data.pixels!!.size)
        // the task drops its reference after done(); the data is the listener's now
        assertNull(task.getBitmapData())
        assertTrue(BitmapManager.getTasks(path).isEmpty())
        // Releasing under the task's key brings the live count back to its starting value.
        data.release(task.key)
        assertEquals(liveBefore, BitmapManager.getLiveCount())
    }

    @Test
    fun missingFile_finishesWithLandscapeLoadError() {
        // A missing .jpg fails with "Landscape load error", while a missing .png gives "Bitmap
        // load error".
        val task = BitmapLoadTask(File(folder.root, "gone.jpg").absolutePath)
        task.start()
        runMainUntil { task.isFinished }

        assertFalse(task.isSuccess)
        assertEquals("Landscape load error", task.error.message)
    }

    @Test
    fun missingPng_finishesWithBitmapLoadError() {
        val task = BitmapLoadTask(File(folder.root, "gone.png").absolutePath)
        task.start()
        runMainUntil { task.isFinished }

        assertEquals("Bitmap load error", task.error.message)
    }

    @Test
    fun undecodableResource_finishesWithAnError() {
        // A drawable resource that cannot be decoded into bitmap data.
        val task = BitmapLoadTask(RuntimeEnvironment.getApplication(), yo.app.R.drawable.paid_feature_placeholder)
        task.start()
        runMainUntil { task.isFinished }

        assertFalse(task.isSuccess)
    }

    @Test
    fun cancel_releasesTheDecodedData() {
        val path = writeImage("tree.png", 16, 16, "png")
        val liveBefore = BitmapManager.getLiveCount()
        val task = BitmapLoadTask(path)
        task.start()
        // Cancelled at once, before the loader thread can have finished.
        task.cancel()
        assertTrue(task.isCancelled)
        // the load goes on off the main thread; its result is released when it comes back
        runMainUntil { BitmapManager.getTasks(path).isEmpty() }

        assertNull(task.getBitmapData())
        assertEquals(liveBefore, BitmapManager.getLiveCount())
    }
}
