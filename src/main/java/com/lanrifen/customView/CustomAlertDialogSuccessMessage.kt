/*
 * Shows a full-screen, non-cancelable success dialog with a message and one OK button. The button
 * runs the caller's callback and then closes the dialog. Each call builds a fresh dialog from the
 * success layout, shows it, sets the message and stretches the window to the screen.
 */
package com.lanrifen.customView

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ccpp.gacsdk.R

abstract class CustomAlertDialogSuccessMessage {
    companion object {
        /**
         * Holds only the dialog from the newest call.
         */
        private var alertDialogView: AlertDialog? = null

        fun alertDialog(context: Context,message:String,confirmClickListener: () -> Unit){

            val layoutBuilder = LayoutInflater.from(context)
                .inflate(R.layout.custom_dialog_success,null)


            // The OK button is found under the layout's confirm button id.
            val btnOk = layoutBuilder.findViewById<Button>(R.id.btnConfirm)
            val messageDescription = layoutBuilder.findViewById<TextView>(R.id.txtMessage)

            alertDialogView = AlertDialog.Builder(context,R.style.TransparentAlertDialogTheme)
                .setView(layoutBuilder).create()
            // Each button closes its own dialog, not whichever one the field holds by then.
            val dialog = alertDialogView

            alertDialogView!!.setCancelable(false)
            alertDialogView!!.show()


            messageDescription.text = message

            btnOk.setOnClickListener {
                confirmClickListener()
                dialog?.dismiss()
            }

            val layoutParams = WindowManager.LayoutParams()
            // The other window attributes are copied unchanged, and the window is then sized to
            // match the parent in both directions.
            layoutParams.copyFrom(alertDialogView?.window?.attributes)
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT

            alertDialogView?.window?.attributes = layoutParams

        }
    }
}
