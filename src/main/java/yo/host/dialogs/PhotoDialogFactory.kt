/*
 * Builds a cancelable photo prompt dialog. The dialog shows a given bitmap, a pre-checked
 * checkbox, a summary line and an Add button, and every label passes through
 * Localization.translate. Tapping the Add button or the image dismisses the dialog, while back or
 * a touch outside cancels it. Each of these paths ends in a dismiss, which reaches
 * onDialogDismissed and the optional dismissCallback.
 */
package yo.host.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import rs.lib.mp.locale.Localization
import yo.app.R

class PhotoDialogFactory(private val activity: Activity) {
    /**
     * Invoked once each time a dialog built here is dismissed, whichever path closed it; when
     * null, nobody is notified.
     */
    var dismissCallback: (() -> Unit)? = null

    fun createPhotoDialog(bitmap: Bitmap): Dialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.create_photo_landscape_dialog_layout, null)
        val checkBox = view.findViewById<View>(R.id.alert_checkbox) as CheckBox
        checkBox.visibility = View.VISIBLE
        checkBox.isChecked = true
        checkBox.text = Localization.translate("Remind Me Later")
        val summaryView = view.findViewById<TextView>(R.id.summary)!!
        summaryView.text = Localization.translate("Add your photo to YoWindow")
        val builder = AlertDialog.Builder(activity)
        builder.setView(view).setCancelable(true)
        // The dialog is created before the button and image listeners are attached so that those
        // listeners can capture it and dismiss it.
        val dialog = builder.create()
        val addButton = view.findViewById<Button>(R.id.add_button)!!
        addButton.text = Localization.translate("Add")
        addButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onAddButtonClick(dialog, v)
            }
        })
        val imageView = view.findViewById<View>(R.id.image) as ImageView
        imageView.setImageBitmap(bitmap)
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onImageClick(dialog, v)
            }
        })
        // Cancel paths also end in a dismiss, so the dismiss listener below covers them as well.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                onDialogCancelled(dialog)
            }
        })
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                onDialogDismissed(dialog)
            }
        })
        return dialog
    }

    private fun onAddButtonClick(dialog: Dialog, button: View) {
        dialog.dismiss()
    }

    private fun onDialogCancelled(dialog: DialogInterface) {

    }

    private fun onImageClick(dialog: Dialog, image: View) {
        dialog.dismiss()
    }

    private fun onDialogDismissed(dialog: DialogInterface) {
        if (this.dismissCallback != null) {
            dismissCallback!!.invoke()
        }
    }
}
