package yo.host.dialogs

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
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
    @Test
    fun photoDialogShowsItsTextsAndEveryDismissalCallsBack() {
        val activity = AppTestKit.start()
        var dismissals = 0
        val factory = PhotoDialogFactory(activity)
        factory.dismissCallback = { dismissals++ }
        val bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)
        val first = factory.createPhotoDialog(bitmap).also { it.show() }
        val checkBox = first.findViewById<CheckBox>(R.id.alert_checkbox)!!
        assertTrue(checkBox.isChecked && checkBox.visibility == View.VISIBLE)
        assertEquals("Remind Me Later", checkBox.text.toString())
        assertEquals("Add your photo to YoWindow", first.findViewById<TextView>(R.id.summary)!!.text.toString())
        assertEquals("Add", first.findViewById<Button>(R.id.add_button)!!.text.toString())
        first.findViewById<View>(R.id.add_button)!!.performClick()
        AppTestKit.idle()
        assertFalse(first.isShowing)
        assertEquals(1, dismissals)

        val second = factory.createPhotoDialog(bitmap).also { it.show() }
        second.findViewById<View>(R.id.image)!!.performClick()
        AppTestKit.idle()
        assertEquals(2, dismissals)

        val third = factory.createPhotoDialog(bitmap).also { it.show() }
        assertTrue(shadowOf(third).isCancelableOnTouchOutside)
        third.onBackPressed()
        AppTestKit.idle()
        assertFalse(third.isShowing)
        assertEquals(3, dismissals)
    }

    private fun rename(activity: android.app.Activity, text: String?, style: Int, log: MutableList<String>): AlertDialog {
        val dialog = RenameDialog(activity)
        dialog.textConfirmedCallback = { log.add("text:$it") }
        dialog.cancelCallback = { log.add("cancel") }
        dialog.dismissCallback = { log.add("dismiss") }
        return dialog.createRenameDialog("Rename", "Name", text, style).also { it.show() }
    }

    @Test
    fun renameDialogConfirmsTrimmedTextAndKeepsBlankTextOpen() {
        val activity = AppTestKit.start()
        val log = ArrayList<String>()
        val dialog = rename(activity, "Home", 0, log)
        val edit = dialog.findViewById<EditText>(R.id.location_name)!!
        assertEquals(4, edit.selectionStart)
        assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        val ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        edit.setText("")
        assertFalse(ok.isEnabled)
        edit.setText("   ")
        assertTrue(ok.isEnabled)
        ok.performClick()
        AppTestKit.idle()
        assertTrue(dialog.isShowing)
        assertTrue(log.isEmpty())
        edit.setText("  Paris \n")
        ok.performClick()
        AppTestKit.idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("text:Paris", "dismiss"), log)
    }

    @Test
    fun renameDialogStylesAndCancelling() {
        val activity = AppTestKit.start()
        val log = ArrayList<String>()
        val next = rename(activity, null, 0x10, log)
        assertEquals("Next", next.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals(View.GONE, next.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        next.onBackPressed()
        AppTestKit.idle()
        assertEquals(listOf("cancel", "dismiss"), log)

        log.clear()
        val plain = rename(activity, "Home", 0, log)
        plain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppTestKit.idle()
        assertFalse(plain.isShowing)
        assertEquals(listOf("cancel", "dismiss"), log)
    }
}
