/*
 * Tests the photo editor. The blur and crop fragments are shown in a plain FragmentActivity with a
 * 480x800 layout forced by hand. They are fed a PhotoData over a temporary folder, built from a
 * red photo and a mask that is sky in the top half. Slider taps go through real touch events. The
 * preview bitmap's alpha is read to tell whether the mask edge was softened. Background loads are
 * waited out by sleeping and idling the main looper against a deadline. The last test starts
 * PhotoEditorActivity from intent extras and checks what it writes to the manifest file.
 */
package app.valdero.edit

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.slider.Slider
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import yo.app.R
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeManifest
import yo.valdero.core.PhotoData

@RunWith(RobolectricTestRunner::class)
class EditorFragmentTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The theme is set before setup() so the Material views in the fragments inflate under it.
     */
    private val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).also {
        it.get().setTheme(R.style.AppTheme)
    }.setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A landscape whose default view has the given mask blur and (optionally) original size. */
    private fun landscape(maskBlurRadius: Float, size: Int = -1): LandscapeInfo {
        // A size of -1 keeps the manifest's own width and height; any positive size sets both. The
        // file URL and localPath both point at the temporary folder, where some tests write photo
        // and mask files.
        val manifest = LandscapeManifest()
        manifest.defaultView.maskBlurRadius = maskBlurRadius
        if (size > 0) {
            manifest.defaultView.width = size
            manifest.defaultView.height = size
        }
        val info = LandscapeInfo("file://" + folder.root.absolutePath)
        info.localPath = folder.root.absolutePath
        info.manifest = manifest
        return info
    }

    /**
     * An opaque red square, so any preview alpha below 255 has to come from the mask.
     */
    private fun photo(size: Int) = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

    /** Sky (black) above the middle row, ground (white) from it down. */
    private fun mask(size: Int): Bitmap {
        // The row index is it / size. For size 400, rows 0 to 199 are black and rows 200 to 399
        // white, so the edge lies between rows 199 and 200.
        val pixels = IntArray(size * size) { if (it / size < size / 2) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, size, 0, 0, size, size) }
    }

    private fun show(fragment: EditorFragment, data: PhotoData): View {
        fragment.photoData = data
        // photoData is set before commitNow, so the fragment has it when its view is made. idle()
        // runs posted work, and layout gives the views real sizes.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        layout(activity)
        return fragment.requireView()
    }

    private fun layout(activity: FragmentActivity) {
        val decor = activity.window.decorView
        // Exact 480x800 specs on the decor view give the sliders a real width, which drag() needs
        // to turn a share into an x.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 800)
    }

    /** A tap on the slider at the share of its width, as a finger gives it. */
    private fun drag(slider: Slider, share: Float) {
        // x is in slider-local pixels; on a 400 px wide slider, share 0.75 taps at x 300. Down and
        // up share one timestamp and point, so this is a tap rather than a drag.
        val x = slider.width * share
        val y = slider.height / 2f
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(t, t, action, x, y, 0)
            slider.dispatchTouchEvent(event)
            // Each obtained event is recycled once it has been dispatched.
            event.recycle()
        }
        idle()
    }

    private fun previewAlpha(root: View, x: Int, y: Int): Int {
        // The ImageView's bitmap is read on each call, so a preview replaced after a slider change
        // is seen.
        val bitmap = ((root.requireViewById<ImageView>(R.id.preview).drawable) as BitmapDrawable).bitmap
        return Color.alpha(bitmap.getPixel(x, y))
    }

    @Test
    fun blur_outlineDrivesRadiusAndSampling_softensThePreview_andStoresTheSliders() {
        val info = landscape(maskBlurRadius = 0.25f)
        val root = show(BlurFragment(), PhotoData(info, photo(400), mask(400)))
        val outline = root.requireViewById<Slider>(R.id.outline)
        val radius = root.requireViewById<Slider>(R.id.blur_radius)
        val sampling = root.requireViewById<Slider>(R.id.blur_sampling)

        // Blur mode shows the blur controls and hides the crop view.
        assertEquals(View.VISIBLE, root.requireViewById<View>(R.id.blur_container).visibility)
        assertEquals(View.GONE, root.requireViewById<View>(R.id.crop_view_container).visibility)
        assertEquals("Sky edge", root.requireViewById<TextView>(R.id.title).text.toString())
        assertEquals(0.25f, outline.value, 1e-6f)
        assertEquals(0.25f, radius.value, 1e-6f)
        // With outline 0.25 the radius equals it, and sampling is (0.2 - 0.1 × 0.25) / 0.9 = 0.175
        // / 0.9 ≈ 0.194.
        assertEquals((0.2f - 0.025f) / 0.9f, sampling.value, 1e-6f)

        drag(outline, 0.75f)
        val v = outline.value
        // The value a tap at 0.75 gives depends on the slider's padding and step, so only > 0.5 is
        // required and the other sliders are checked against v.
        assertTrue("outline moved: $v", v > 0.5f)
        assertEquals(v, radius.value, 1e-5f)
        assertEquals((0.2f - 0.1f * v) / 0.9f, sampling.value, 1e-5f)
        assertTrue(fragment(root).hasChanges())
        // the sky row just above the edge is no longer fully transparent; far from it nothing changes
        val edge = previewAlpha(root, 200, 199)
        assertTrue("edge alpha $edge", edge in 1..254)
        assertEquals(0, previewAlpha(root, 200, 0))
        assertEquals(255, previewAlpha(root, 200, 399))

        // storeChanges writes into the landscape's default view manifest: the radius slider to
        // maskBlurRadius and the sampling slider to maskBlurScale.
        fragment(root).storeChanges()
        val manifest = info.defaultView.manifest
        assertEquals(radius.value, manifest.maskBlurRadius, 1e-6f)
        assertEquals(sampling.value, manifest.maskBlurScale, 1e-6f)

        // radius 1: the preview is the unsoftened one, and storing resets the mask blur
        drag(outline, 0f)
        // Tapping at share 0 puts the outline, and with it the radius, at 0. Rows 199 and 200 then
        // keep the hard 0/255 edge.
        assertEquals(0f, radius.value, 1e-6f)
        assertEquals(0, previewAlpha(root, 200, 199))
        assertEquals(255, previewAlpha(root, 200, 200))
        fragment(root).storeChanges()
        // Storing at radius 0 writes NaN as maskBlurRadius and 1 as maskBlurScale.
        assertTrue(manifest.maskBlurRadius.isNaN())
        assertEquals(1f, manifest.maskBlurScale, 0f)
    }

    /**
     * Finds the EditorFragment whose view is root, so tests reach it without keeping a reference.
     */
    private fun fragment(root: View): EditorFragment =
        activity.supportFragmentManager.fragments.first { it.view === root } as EditorFragment

    @Test
    fun blur_notFullSize_loadsTheFullPhotoInTheBackground_andDestroyCancelsALoad() {
        // The files written under PhotoLoader's names are 80x80, while the PhotoData bitmaps are
        // 40x40. Against the manifest size of 80, isFullSize is therefore false.
        ImageIO.write(BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "jpg", File(folder.root, PhotoLoader.PHOTO_FILE))
        ImageIO.write(BufferedImage(80, 80, BufferedImage.TYPE_INT_ARGB), "png", File(folder.root, PhotoLoader.MASK_FILE))
        val info = landscape(maskBlurRadius = Float.NaN, size = 80)
        val data = PhotoData(info, photo(40), mask(40))
        assertFalse(data.isFullSize)

        val root = show(BlurFragment(), data)
        // A NaN mask blur radius opens with the outline at 0.
        assertEquals(0f, root.requireViewById<Slider>(R.id.outline).value, 0f)
        val progress = root.requireViewById<View>(R.id.progress)
        val deadline = System.currentTimeMillis() + 10_000
        // Waits while the progress view is visible, sleeping and idling, and fails after 10 s.
        while (progress.visibility == View.VISIBLE) {
            check(System.currentTimeMillis() < deadline) { "load timed out" }
            Thread.sleep(5)
            idle()
        }
        val preview = ((root.requireViewById<ImageView>(R.id.preview).drawable) as BitmapDrawable).bitmap
        // The preview is now 80 px wide, so it comes from the files on disk, not from the 40 px
        // bitmap passed in.
        assertEquals(80, preview.width)

        // a fragment destroyed while loading is not called back (its refresh would need a view)
        val second = BlurFragment()
        show(second, PhotoData(info, photo(40), mask(40)))
        // Removed right after being shown. The sleep and idle then let a load result arrive after
        // the fragment is gone; the test requires only that nothing throws.
        activity.supportFragmentManager.beginTransaction().remove(second).commitNow()
        Thread.sleep(200)
        idle()

        // a view made again while loading starts no second load; one gone when it ends is not refreshed
        val third = BlurFragment()
        third.photoData = PhotoData(info, photo(40), mask(40))
        val manager = activity.supportFragmentManager
        manager.beginTransaction().add(android.R.id.content, third).commitNow()
        // Steps 0, 1 and 2 detach, attach and detach again, so the view is made twice during one
        // load and is gone when the load ends. The 40 rounds of sleep and idle give that load time
        // to end.
        for (step in 0..2) manager.beginTransaction().apply { if (step == 1) attach(third) else detach(third) }.commitNow()
        repeat(40) { Thread.sleep(10); idle() }
    }

    @Test
    fun crop_showsTheCropViewAndTheUnsoftenedPhoto() {
        // Crop mode keeps the hard edge despite the 0.5 mask blur: rows 19 and 20 of the 40 px
        // mask keep alpha 0 and 255.
        val info = landscape(maskBlurRadius = 0.5f)
        val fragment = CropFragment()
        val root = show(fragment, PhotoData(info, photo(40), mask(40)))

        assertEquals(View.GONE, root.requireViewById<View>(R.id.blur_container).visibility)
        assertEquals(View.VISIBLE, root.requireViewById<View>(R.id.crop_view_container).visibility)
        assertEquals(0, previewAlpha(root, 20, 19))
        assertEquals(255, previewAlpha(root, 20, 20))
    }

    @Test
    fun host_refusesAFolderWithoutPhoto_appliesTheBlurIntoTheManifestFile_backStoresNothing() {
        val file = File(folder.root, LandscapeManifest.FILE_NAME)
        // The manifest has an 80x80 default view, but the folder has no photo or mask yet, so the
        // first start is refused.
        file.writeText("""{"views":{"default":{"width":80,"height":80}}}""")
        // Starts PhotoEditorActivity on the folder in the given mode. It waits up to 10 s until
        // the activity is finishing or shows a fragment, then lays it out.
        fun start(mode: EditorFragment.EditMode): PhotoEditorActivity {
            val intent = Intent().putExtra(PhotoEditorActivity.EXTRA_FOLDER, folder.root.absolutePath).putExtra(PhotoEditorActivity.EXTRA_MODE, mode.name)
            val host = Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().get()
            val deadline = System.currentTimeMillis() + 10_000
            while (!host.isFinishing && host.supportFragmentManager.fragments.isEmpty()) {
                check(System.currentTimeMillis() < deadline) { "load timed out" }
                Thread.sleep(5)
                idle()
            }
            layout(host)
            return host
        }
        assertTrue(start(EditorFragment.EditMode.MODE_BLUR).isFinishing)
        assertEquals("Error: Photo load error", ShadowToast.getTextOfLatestToast())

        // Rows 40 to 79 are set and rows above them stay zero, giving the same top-half sky shape
        // as mask().
        val mask = BufferedImage(80, 80, BufferedImage.TYPE_INT_ARGB).apply { for (y in 40 until 80) for (x in 0 until 80) setRGB(x, y, -1) }
        ImageIO.write(mask, "png", File(folder.root, PhotoLoader.MASK_FILE))
        ImageIO.write(BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "jpg", File(folder.root, PhotoLoader.PHOTO_FILE))
        val blur = start(EditorFragment.EditMode.MODE_BLUR)
        val root = blur.supportFragmentManager.fragments.single().requireView()
        assertEquals(View.VISIBLE, root.requireViewById<View>(R.id.blur_container).visibility)
        val outline = root.requireViewById<Slider>(R.id.outline)
        drag(outline, 0.75f)
        // Clicking Menu.FIRST finishes the activity and writes the outline value into the manifest
        // file, which keeps its width of 80.
        shadowOf(blur).clickMenuItem(android.view.Menu.FIRST)
        assertTrue(blur.isFinishing)
        val stored = LandscapeManifest.parse(file.readText()).defaultView
        assertEquals(outline.value, stored.maskBlurRadius, 1e-6f)
        assertEquals(80, stored.width)

        // The file text is kept so the back press in crop mode can be shown to leave the file
        // unchanged.
        val text = file.readText()
        val crop = start(EditorFragment.EditMode.MODE_CROP)
        assertEquals(View.VISIBLE, crop.requireViewById<View>(R.id.crop_view_container).visibility)
        crop.onBackPressed()
        assertTrue(crop.isFinishing)
        assertEquals(text, file.readText())
    }
}
