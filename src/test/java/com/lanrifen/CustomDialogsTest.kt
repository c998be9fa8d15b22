/*
 * For each listed dialog and button, checks that the button dismisses the dialog it belongs to,
 * even while a newer dialog is open above it. Each entry pairs a button id with a function that
 * shows that kind of dialog with the given message.
 */
package com.lanrifen

import android.app.Activity
import android.view.View
import com.ccpp.gacsdk.R
import com.lanrifen.customView.CustomAlertDialogActionOk
import com.lanrifen.customView.CustomAlertDialogActionOkAndCancel
import com.lanrifen.customView.CustomAlertDialogMessage
import com.lanrifen.customView.CustomAlertDialogOkMessage
import com.lanrifen.customView.CustomAlertDialogSuccessMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CustomDialogsTest {
    @Test
    fun aButtonClosesItsOwnDialogWhileANewerOneIsOpen() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialogs = listOf<Pair<Int, (String) -> Unit>>(
            R.id.btnConfirm to { CustomAlertDialogActionOk.alertDialog(screen, "Error", it) {} },
            R.id.btnConfirm to { CustomAlertDialogActionOkAndCancel.alertDialog(screen, "Quit?", it, {}, {}) },
            R.id.btnCancel to { CustomAlertDialogActionOkAndCancel.alertDialog(screen, "Quit?", it, {}, {}) },
            R.id.btnConfirm to { CustomAlertDialogMessage.alertDialog(screen, it, {}, {}) },
            R.id.btnCancel to { CustomAlertDialogMessage.alertDialog(screen, it, {}, {}) },
            R.id.btnConfirm to { CustomAlertDialogOkMessage.alertDialog(screen, "Error", it) },
            R.id.btnConfirm to { CustomAlertDialogSuccessMessage.alertDialog(screen, it) {} })
        for ((button, show) in dialogs) {
            show("first")
            // getLatestDialog returns the most recently shown dialog, so each handle is taken
            // right after its own show call.
            val first = ShadowDialog.getLatestDialog()
            show("second")
            val second = ShadowDialog.getLatestDialog()
            first.findViewById<View>(button).performClick()
            // Clicking the older dialog's button must leave the newer dialog showing.
            assertEquals(listOf(false, true), listOf(first.isShowing, second.isShowing))
            // The newer dialog's own button then closes it, so no dialog carries over into the
            // next entry.
            second.findViewById<View>(button).performClick()
            assertEquals(false, second.isShowing)
        }
    }
}
