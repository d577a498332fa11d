/*
 * Builds a single-line text entry dialog, prefilled with dialogText, that reports confirmed text
 * through textConfirmedCallback. createRenameDialog wires the buttons and listeners, but the
 * positive button's real behaviour is installed in onDialogShown, because AlertDialog buttons
 * exist only once the dialog is shown. From then on, onPositiveClick trims the text, ignores blank
 * input and otherwise passes the text on and dismisses. Cancelling or pressing Cancel invokes
 * cancelCallback, and closing runs dismissCallback.
 */
package yo.host.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import rs.lib.mp.locale.Localization
import yo.app.R

class RenameDialog(private val activity: Activity) {
    /**
     * Runs whenever the dialog is dismissed, including after cancelCallback when the dialog is
     * cancelled.
     */
    @JvmField
    var dismissCallback: (() -> Unit)? = null
    @JvmField
    var cancelCallback: (() -> Unit)? = null
    /**
     * Receives the trimmed, non-empty text before the dialog is dismissed, so it runs ahead of
     * dismissCallback.
     */
    @JvmField
    var textConfirmedCallback: ((String) -> Unit)? = null

    fun createRenameDialog(title: String, hint: String, dialogText: String?, dialogStyle: Int): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        val inflater = LayoutInflater.from(activity)
        val layout: View = inflater.inflate(R.layout.rename_location_dialog, null)
        val locationText = layout.findViewById<EditText>(R.id.location_name)!!
        locationText.hint = hint
        locationText.setText(dialogText)
        // Places the cursor after the prefilled text; skipped for null or empty text.
        if (dialogText != null && dialogText.length != 0) {
            locationText.setSelection(dialogText.length)
        }
        builder.setView(layout)
        val dialog = builder.create()
        dialog.setOnDismissListener { notifyDismissed(it) }

        // When bit 0x10 of dialogStyle is set, only a Next positive button is added and there is
        // no Cancel button; otherwise Ok and Cancel are both added.
        if (0 != (dialogStyle and 0x10)) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, Localization.translate("Next")) { dialog: DialogInterface, which: Int -> onNextClick(dialog, which) }
        } else {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, Localization.translate("Ok")) { dialog: DialogInterface, which: Int -> onOkClick(dialog, which) }
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Localization.translate("Cancel")) { dialog: DialogInterface, which: Int -> onNegativeClick(dialog, which) }
        }
        dialog.setOnCancelListener { onDialogCancelled(it) }
        dialog.setOnShowListener { onDialogShown(dialog, locationText, it) }
        locationText.onFocusChangeListener = View.OnFocusChangeListener { v: View, hasFocus: Boolean -> onFocusChanged(v, hasFocus) }
        locationText.requestFocus()
        return dialog
    }

    private fun notifyDismissed(dialog: DialogInterface) {
        dismissCallback?.invoke()
    }

    private fun onNegativeClick(dialog: DialogInterface, which: Int) {
        cancelCallback?.invoke()
    }

    private fun onDialogCancelled(dialog: DialogInterface) {
        if (this.cancelCallback != null) {
            this.cancelCallback!!.invoke()
        }
    }

    private fun onDialogShown(alert: AlertDialog, locationText: EditText, dialog: DialogInterface) {
        val okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE)
        // Replacing the button's click listener takes over AlertDialog's own handling, so presses
        // no longer close the dialog by themselves and it stays open until onPositiveClick
        // dismisses it.
        okButton.setOnClickListener { v: View -> onPositiveClick(locationText, alert, v) }
        locationText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Enables the positive button only while the field holds at least one character;
            // whitespace-only text still enables it, and onPositiveClick filters that case out.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var isEnabled = false
                if (s != null && s.length != 0) {
                    isEnabled = true
                }
                okButton.isEnabled = isEnabled
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        val imm = okButton.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(locationText, 0)
    }

    private fun onPositiveClick(editText: EditText, dialog: AlertDialog, view: View) {
        val rawText = editText.text.toString()
        // Strips leading and trailing characters up to and including the space, so " Home "
        // becomes "Home" and "   " becomes empty.
        val trimmedText = if (TextUtils.isEmpty(rawText)) rawText else rawText.trim { it <= ' ' }
        if (trimmedText.isEmpty()) {
            return
        }
        textConfirmedCallback?.invoke(trimmedText)
        dialog.dismiss()
    }

    private fun onFocusChanged(v: View, hasFocus: Boolean) {
        // Posting defers the keyboard call until after the focus change has been handled.
        v.post { toggleSoftInput(hasFocus, v) }
    }

    private fun toggleSoftInput(toggle: Boolean, node: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (toggle) {
            imm.showSoftInput(node, InputMethodManager.SHOW_IMPLICIT)
        } else {
            imm.hideSoftInputFromWindow(node.windowToken, 0)
        }
    }

    // The positive button gets a validating click listener once the dialog is shown.
    private fun onNextClick(dialog: DialogInterface, which: Int) {
    }

    private fun onOkClick(dialog: DialogInterface, which: Int) {
    }
}
