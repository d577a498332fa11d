/*
 * Drives the photo flow of MainActivity under Robolectric, from the menu or an intent through to
 * the dialogs that show the result. A debug-only menu entry asks for a photo through a chooser.
 * The picked content Uri is served from a shadow content resolver, and the prepared bitmap and
 * then its sky mask are read from the latest dialog's image view. Other tests cover a photo
 * arriving as a VIEW intent, bytes that do not decode, the menu without the debuggable flag, and
 * the guide and landscape link entries. Asynchronous steps are awaited through AppTestKit.await on
 * a toast or a change of dialog.
 */
package yo.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rs.lib.mp.Config
import yo.app.R
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoFlowTest {
    @After
    fun tearDown() {
        // Runs after every test so a debug mode switched on during one test does not carry over
        // into the next one in the same JVM.
        Config.isDebug = false
    }

    /** A photo with blue sky in its upper half and green ground below. */
    private fun photoJpeg(width: Int, height: Int): ByteArray {
        // Rows above height / 2 get the sky colour and the rest the ground colour; for 2400x1200,
        // rows 0..599 are sky and 600..1199 are ground.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (y in 0 until height) for (x in 0 until width) bitmap.setPixel(x, y, if (y < height / 2) Color.rgb(90, 150, 230) else Color.rgb(40, 120, 30))
        // Compressed at quality 95, these bytes are what the content resolver stub hands out as
        // the picked file.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }

    /**
     * Reads the bitmap from the image view of the most recently shown dialog; the !! and the cast
     * make the test fail at once if there is no image or the drawable is no BitmapDrawable.
     */
    private fun shownBitmap(): Bitmap =
        ((ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.image))!!.drawable as BitmapDrawable).bitmap

    @Test
    fun aPickedPhotoIsPreparedShownAndTurnedIntoItsSkyMask() {
        // The debuggable flag must be set before start, because the pick-photo entry starts
        // nothing without it (see withoutDebugPickingDoesNothing).
        AppTestKit.host.applicationInfo.flags = AppTestKit.host.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val activity = AppTestKit.start()
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_pick_photo))
        // The pick request is a chooser wrapping an ACTION_PICK intent, so the inner action is
        // read from EXTRA_INTENT.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, request.intent.action)
        @Suppress("DEPRECATION")
        assertEquals(Intent.ACTION_PICK, request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        val uri = Uri.parse("content://media.example/images/7")
        val jpeg = photoJpeg(2400, 1200)
        // The supplier builds a new stream on every call, so the app may open the Uri more than
        // once.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(jpeg) }
        // Answers the same request intent with RESULT_OK and the Uri, as the system would after
        // the user picks a photo.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Preparation finishes asynchronously, and this toast marks its end, so the test waits for
        // it before reading the dialog.
        AppTestKit.await { ShadowToast.getTextOfLatestToast() == "Photo prepared: true" }
        val photoDialog = ShadowDialog.getLatestDialog()
        val prepared = shownBitmap()
        // scaled down to 1920 on its longer side
        assertEquals(1920, prepared.width)
        // 1200 * 1920 / 2400 = 960, so the 2:1 aspect ratio is kept.
        assertEquals(960, prepared.height)

        // Pressing add builds the mask and shows it in a new dialog; the wait is for the latest
        // dialog to be a different object.
        photoDialog.findViewById<android.view.View>(R.id.add_button)!!.performClick()
        AppTestKit.await { ShadowDialog.getLatestDialog() !== photoDialog }
        // The prepared bitmap is recycled once the mask exists, so it must not be touched after
        // this point.
        assertTrue(prepared.isRecycled)
        val mask = shownBitmap()
        assertEquals(1920, mask.width)
        // At 1920x960 the sky half is rows 0..479: row 100 falls there and is white in the mask,
        // while row 900 is ground and black.
        assertEquals(Color.WHITE, mask.getPixel(960, 100))
        assertEquals(Color.BLACK, mask.getPixel(960, 900))
    }

    @Test
    fun aPhotoGivenAsContentGoesThePhotoFlowAndTheScreenStays() {
        // The debuggable flag is not set here, yet a VIEW intent with a content Uri still runs the
        // photo flow.
        val fragment = AppTestKit.start().mainFragment
        val uri = Uri.parse("content://media.example/images/8")
        val jpeg = photoJpeg(40, 20)
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(jpeg) }
        fragment.handleIntent(Intent(Intent.ACTION_VIEW, uri))
        AppTestKit.await { ShadowToast.getTextOfLatestToast() == "Photo prepared: true" }
        // The photo flow pushes nothing on the back stack, so the main screen stays where it was.
        assertTrue(!fragment.canGoBack())
    }

    @Test
    fun bytesThatAreNoPhotoEndInAnErrorToast() {
        val activity = AppTestKit.start()
        val before = ShadowDialog.getLatestDialog()
        // Calls the prepared-photo callback directly with bytes that are no image, bypassing the
        // picker and the content resolver.
        PhotoController.onPhotoPrepared(activity.mainFragment.photoController, "not a photo".toByteArray())
        AppTestKit.await { ShadowToast.getTextOfLatestToast()?.startsWith("Error:") == true }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Not an image"))
        // The latest dialog is still the same object, so no photo dialog opened for the failed
        // bytes.
        assertTrue(ShadowDialog.getLatestDialog() === before)
    }

    @Test
    fun withoutDebugPickingDoesNothing() {
        val activity = AppTestKit.start()
        shadowOf(activity).clickMenuItem(R.id.menu_pick_photo)
        // Without FLAG_DEBUGGABLE the click starts no activity for result.
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun guideStartsInTestModeAndTheLandscapeLinkOpens() {
        val activity = AppTestKit.start()
        shadowOf(activity).clickMenuItem(R.id.menu_guide)
        val guide = activity.mainFragment.guideController
        val request = guide.request
        // The guide menu entry starts the guide at once, in test mode, skipping the intro and
        // forcing the start.
        assertTrue(request.testMode && request.skipIntro && request.forceStart)
        assertTrue(guide.isRunning)
        shadowOf(activity).clickMenuItem(R.id.menu_landscape_link)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The landscape link opens as a web URL carrying a fragment after '#'.
        assertTrue(view.dataString!!.startsWith("http://landscape.weather.example/l/americana#"))
        assertNotSame(0, view.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
