/*
 * Keeps one shared, non-cancelable, full-screen dialog built from a caller-supplied layout, and
 * shows or hides it from anywhere through companion functions. init must run first: until then,
 * show and dismiss do nothing because the dialog reference is still null.
 */
package com.lanrifen.customView

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.ccpp.gacsdk.R

abstract class CustomLoadingView {
    companion object {
        private var alertDialogView: AlertDialog? = null

        fun init(context: Context, layoutId: Int) {
            val alertDialogInflater = LayoutInflater.from(context).inflate(layoutId, null)
            alertDialogView =
                AlertDialog.Builder(context, R.style.TransparentAlertDialogTheme)
                    .setView(alertDialogInflater).create()
            alertDialogView?.setCancelable(false)

            // Stretch the dialog window to fill the screen
            val params = WindowManager.LayoutParams()
            // Copying the window's current attributes first keeps its other settings, so only the
            // width and height are overridden.
            params.copyFrom(alertDialogView?.window?.attributes)
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            alertDialogView?.window?.attributes = params
        }

        fun show() {
            alertDialogView?.show()
        }

        fun dismiss() {
            alertDialogView?.dismiss()
        }
    }
}
