/*
 * Shows the photo and rename dialogs on an activity started by AppTestKit and records their
 * callbacks in the log list, checking texts, buttons and the order of the callbacks. The idled
 * helper runs AppTestKit.idle after its argument has been evaluated, so posted click and dismiss
 * work has run before the next assertion.
 */
package yo.host.dialogs

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.Bitmap
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.activity.AppTestKit
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * JUnit creates a new instance per test, so each test starts with an empty log.
     */
    private val log = ArrayList<String>()

    /**
     * The argument is evaluated first, then the looper is idled, then the same value is returned.
     */
    private fun <T> idled(value: T): T = value.also { AppTestKit.idle() }

    @Test
    fun photoDialogShowsItsTextsAndEveryDismissalCallsBack() {
        val factory = PhotoDialogFactory(AppTestKit.start())
        factory.dismissCallback = { log.add("dismiss") }
        val bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)
        // Three dialogs are dismissed in three ways: the add button, a tap on the image, and back.
        // Each dismissal calls dismissCallback, giving 3 log entries.
        val first = factory.createPhotoDialog(bitmap).also { it.show() }
        val checkBox = first.findViewById<CheckBox>(R.id.alert_checkbox)!!
        assertTrue(checkBox.isChecked && checkBox.visibility == View.VISIBLE)
        assertTrue(first.findViewById<TextView>(R.id.summary)!!.text.startsWith("Add your photo to "))
        idled(first.findViewById<View>(R.id.add_button)!!.performClick())
        assertFalse(first.isShowing)
        idled(factory.createPhotoDialog(bitmap).also { it.show() }.findViewById<View>(R.id.image)!!.performClick())
        val third = factory.createPhotoDialog(bitmap).also { it.show() }
        assertTrue(shadowOf(third).isCancelableOnTouchOutside)
        idled(third.onBackPressed())
        assertFalse(third.isShowing)
        assertEquals(3, log.size)
    }

    /**
     * All three callbacks are set before the dialog is shown, so none of its events is missed.
     */
    private fun rename(text: String?, style: Int): AlertDialog {
        val dialog = RenameDialog(AppTestKit.start())
        dialog.textConfirmedCallback = { log.add("text:$it") }
        dialog.cancelCallback = { log.add("cancel") }
        dialog.dismissCallback = { log.add("dismiss") }
        return idled(dialog.createRenameDialog("Rename", "Name", text, style).also { it.show() })
    }

    @Test
    fun renameDialogConfirmsTrimmedTextAndKeepsBlankTextOpen() {
        val dialog = rename("Home", 0)
        val edit = dialog.findViewById<EditText>(R.id.location_name)!!
        // The caret sits after the given text: "Home" has length 4.
        assertEquals(4, edit.selectionStart)
        assertEquals("Cancel", dialog.getButton(BUTTON_NEGATIVE).text.toString())
        val ok = dialog.getButton(BUTTON_POSITIVE)
        assertEquals("Ok", ok.text.toString())
        edit.setText("")
        // Empty text disables Ok.
        assertFalse(ok.isEnabled)
        edit.setText("   ")
        idled(ok.performClick())
        // Whitespace-only text leaves Ok enabled, but a click neither confirms nor dismisses.
        assertTrue(dialog.isShowing && log.isEmpty())
        edit.setText("  Paris \n")
        idled(ok.performClick())
        // The text is trimmed, newline included, and the confirm callback fires before the dismiss
        // callback.
        assertEquals(listOf("text:Paris", "dismiss"), log)
    }

    @Test
    fun renameDialogStylesAndCancelling() {
        val next = rename(null, 0x10)
        assertEquals("Next", next.getButton(BUTTON_POSITIVE).text.toString())
        assertEquals(View.GONE, next.getButton(BUTTON_NEGATIVE).visibility)
        idled(next.onBackPressed())
        idled(rename("Home", 0).getButton(BUTTON_NEGATIVE).performClick())
        // Back and Cancel both call cancel first and dismiss second.
        assertEquals(listOf("cancel", "dismiss", "cancel", "dismiss"), log)
    }
}
