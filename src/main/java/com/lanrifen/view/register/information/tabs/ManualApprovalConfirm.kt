/*
 * Dialog callback that turns on manual approval in the session and then starts registration.
 */
package com.lanrifen.view.register.information.tabs

import com.lanrifen.helper.SessionHelper

class ManualApprovalConfirm(
    private val fragment: WorkplaceFragment
) : () -> Unit {

    override fun invoke() {
        SessionHelper.enableManualApproval = true
        fragment.callRegister()
    }
}
