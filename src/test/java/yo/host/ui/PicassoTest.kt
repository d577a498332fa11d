package yo.host.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.LocalWebServer
import yo.activity.AppTestKit
import yo.app.R
import java.io.ByteArrayOutputStream
import java.nio.file.Files

/** Picasso's singleton lives as long as the test process, so one test covers init and loading. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PicassoTest {
    private fun png(color: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).also { it.eraseColor(color) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    @Test
    fun initOnceLoadWithPlaceholderAndNullOnFailure() {
        val activity = AppTestKit.start()
        val server = LocalWebServer(Files.createTempDirectory("images").toFile()).start()
        try {
            server.putFile("promo/en.jpg", png(Color.RED))
            // The singleton outlives a single test, so init runs only if nothing in this process
            // has done it yet.
            if (PicassoManager.instance == null) {
                // before init there is nothing to cancel
                PicassoManager.INSTANCE.cancelRequest(null)
                PicassoManager.init(RuntimeEnvironment.getApplication())
            }
            // A second init must throw IllegalStateException; returning normally fails the test.
            try {
                PicassoManager.init(RuntimeEnvironment.getApplication())
                fail("a second init is refused")
            } catch (e: IllegalStateException) {
            }

            // the paid-feature dialog loads its image for the listed language
            val dialog = PaidFeatureDialog(activity, "Radar", null, 0)
            dialog.setImageResId(R.drawable.paid_feature_placeholder)
            // Only en.jpg is served, so a red pixel can only come from the "en" entry of the
            // language list.
            dialog.setImageFolderAndLanguages(server.url("/promo"), "ru,en")
            dialog.show { }
            val image = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.image)!!
            assertEquals(View.VISIBLE, image.visibility)
            // a placeholder first, then the photo sized to the view
            assertTrue(image.drawable !is BitmapDrawable)
            AppTestKit.await { image.drawable is BitmapDrawable }
            assertEquals(Color.RED, (image.drawable as BitmapDrawable).bitmap.getPixel(1, 1))

            // get() off the main thread: a missing image gives null, a present one its bitmap
            var missing: Bitmap? = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            var present: Bitmap? = null
            // missing starts non-null, so the assertNull below proves the worker assigned null
            // rather than never running.
            val worker = Thread {
                missing = PicassoKt.getBitmapOrNull(PicassoManager.getInstance().load(server.url("/promo/missing.jpg")))
                present = PicassoKt.getBitmapOrNull(PicassoManager.getInstance().load(server.url("/promo/en.jpg")))
            }
            worker.start()
            // A bounded wait; if the worker hangs, the asserts below fail instead of blocking the
            // run.
            worker.join(10_000)
            assertNull(missing)
            // 8 is the width png() encodes.
            assertEquals(8, present!!.width)
            // and on the main thread Picasso refuses, which also gives null
            assertNull(PicassoKt.getBitmapOrNull(PicassoManager.getInstance().load(server.url("/promo/en.jpg"))))
        } finally {
            server.stop()
        }
    }
}
