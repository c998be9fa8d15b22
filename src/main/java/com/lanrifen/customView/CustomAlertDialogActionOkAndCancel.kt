/*
 * Shows a full-screen dialog with a title, a message, and confirm and cancel buttons. Each button
 * runs its own callback and then closes the dialog. Each call inflates its own layout and dialog,
 * shows it and fills in the texts. It then wires both buttons and widens the window to the screen.
 */
package com.lanrifen.customView

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ccpp.gacsdk.R

abstract class CustomAlertDialogActionOkAndCancel {
    companion object {
        /**
         * Every call replaces this, so it holds only the newest dialog. A new call does not close
         * earlier dialogs.
         */
        private var alertDialogView: AlertDialog? = null

        fun alertDialog(context: Context,title: String, message:String, confirmClickListener: () -> Unit, cancelClickListener: () -> Unit) {

            val layoutBuilder = LayoutInflater.from(context)
                .inflate(R.layout.custom_dialog_ok_and_cancel_message,null)

            val btnConfirm = layoutBuilder.findViewById<Button>(R.id.btnConfirm)
            val btnCancel = layoutBuilder.findViewById<Button>(R.id.btnCancel)
            val txtMessage = layoutBuilder.findViewById<TextView>(R.id.txtMessage)
            val txtTitle = layoutBuilder.findViewById<TextView>(R.id.txtTitle)

            alertDialogView = AlertDialog.Builder(context,R.style.TransparentAlertDialogTheme)
                .setView(layoutBuilder).create()
            // Each button closes its own dialog, not whichever one the field holds by then.
            val dialog = alertDialogView

            // The back key and taps outside are ignored, so the dialog closes through one of its
            // two buttons.
            alertDialogView!!.setCancelable(false)
            alertDialogView!!.show()


            txtMessage.text = message
            txtTitle.text = title

            btnConfirm.setOnClickListener {
                confirmClickListener()
                dialog?.dismiss()
            }

            // The two buttons differ only in which callback runs before the dialog closes.
            btnCancel.setOnClickListener {
                cancelClickListener()
                dialog?.dismiss()
            }

            val layoutParams = WindowManager.LayoutParams()
            // Only width and height are changed; all other current window attributes are kept.
            layoutParams.copyFrom(alertDialogView?.window?.attributes)
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT

            alertDialogView?.window?.attributes = layoutParams

        }
    }
}
