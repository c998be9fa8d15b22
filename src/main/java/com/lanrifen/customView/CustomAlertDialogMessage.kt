/*
 * Shows a full-screen dialog with a message and confirm and cancel buttons. Each button runs its
 * caller's callback and then closes the dialog. Unlike the titled variants, only the message text
 * is filled in. Each call builds a new dialog, shows it, sets the message, wires both buttons and
 * stretches the window to the screen.
 */
package com.lanrifen.customView

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ccpp.gacsdk.R

abstract class CustomAlertDialogMessage {
    companion object {
        private var alertDialogView: AlertDialog? = null

        /**
         * In the parameter list, the cancel callback comes before the confirm callback, the
         * reverse of the two-button titled dialog. Callers passing lambdas by position must follow
         * this order.
         */
        fun alertDialog(context: Context,message:String, cancelClickListener: () -> Unit , confirmClickListener: () -> Unit){

            val layoutBuilder = LayoutInflater.from(context)
                .inflate(R.layout.custom_dialog_message,null)

            val btnConfirm = layoutBuilder.findViewById<Button>(R.id.btnConfirm)
            val btnCancel = layoutBuilder.findViewById<Button>(R.id.btnCancel)
            val messageDescription = layoutBuilder.findViewById<TextView>(R.id.txtMessage)
            val imageTitle = layoutBuilder.findViewById<ImageView>(R.id.imageTitle)


            alertDialogView = AlertDialog.Builder(context,R.style.TransparentAlertDialogTheme)
                .setView(layoutBuilder).create()
            // Each button closes its own dialog, not whichever one the field holds by then.
            val dialog = alertDialogView

            // The back key and taps outside are ignored; only the buttons close the dialog.
            alertDialogView!!.setCancelable(false)
            alertDialogView!!.show()

            messageDescription.text = message

            btnConfirm.setOnClickListener {
                confirmClickListener()
                dialog?.dismiss()
            }

            btnCancel.setOnClickListener {
                cancelClickListener()
                dialog?.dismiss()
            }

            val layoutParams = WindowManager.LayoutParams()
            // The current window attributes are copied so that only the size changes, to match the
            // parent in both directions.
            layoutParams.copyFrom(alertDialogView?.window?.attributes)
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT

            alertDialogView?.window?.attributes = layoutParams

        }
    }
}
