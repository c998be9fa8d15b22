/*
 * Confirms a passcode chosen on the previous screen, then saves it and activates the account. When
 * the PIN view reports a full PIN, it is checked against the "KEY_PIN" intent extra. A match sends
 * an encrypted set-passcode request through the view model, and the response to that request
 * starts an activation-by-email request. When activation responds, a success dialog's confirm
 * button broadcasts the registration result and a close signal locally, then finishes this screen.
 */
package com.lanrifen.view.register.comfirmpasscode

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ccpp.gacsdk.R
import com.lanrifen.customView.CustomAlertDialogOkMessage
import com.lanrifen.customView.CustomAlertDialogSuccessMessage
import com.lanrifen.customView.CustomAppBarView
import com.lanrifen.customView.CustomLoadingView
import com.lanrifen.customView.CustomPinView
import com.lanrifen.helper.SessionHelper
import com.lanrifen.model.base.BaseActivity
import com.lanrifen.model.register.activeCustomer.ActiveByEmailReq
import com.lanrifen.model.register.setPasscode.SetPasscodeReq
import com.lanrifen.utils.aesEncrypt

class SetConfirmPasscodeActivity : BaseActivity() {
    private lateinit var viewModel: SetConfirmPasscodeModel
    private lateinit var customPinView: CustomPinView

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_confirm_passcode)

        // The loading overlay is set up with this activity before any observer can show or dismiss
        // it.
        CustomLoadingView.init(this, R.layout.custom_loading)
        setUpAppBar()
        setView()
        // viewModel is assigned only in observeViewModel, after the PIN callback is set; this
        // works because setPasscode runs only on user input, which comes after onCreate returns.
        observeViewModel()
    }

    @SuppressLint("NewApi")
    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(SetConfirmPasscodeModel::class.java)

        viewModel.loading.observe(this) { isLoading ->
            if (isLoading) CustomLoadingView.show() else CustomLoadingView.dismiss()
        }

        viewModel.errorMessage.observe(this) { message ->
            alertDialogMessage(message)
        }

        // Send activate register by email
        viewModel.setPasscodeRes.observe(this) { res ->
            customPinView.clearPin()
            // Activation is chained to the set-passcode response, so the two requests always run
            // in that order, and the PIN is cleared first.
            setActive()
        }

        // Handle response for activate register res
        viewModel.activeByEmailRes.observe(this) { res ->
            CustomAlertDialogSuccessMessage.alertDialog(
                context = this,
                message = "Your register successful!",
                confirmClickListener = {
                    // Broadcast the registration result locally
                    val intent = Intent("registerLivenessResult").apply {
                        // If registerRes is null, the safe call yields null and toString() turns
                        // it into the text "null", so the extra is never absent.
                        putExtra("value", SessionHelper.registerRes?.toJson().toString())
                    }

                    CustomLoadingView.dismiss()
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                    // Close all activity from register process
                    val closeIntent = Intent("close_all_activities")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(closeIntent)

                    finish()
                }
            )
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setView() {
        customPinView = findViewById(R.id.customPinView)
        customPinView.onPinComplete = { pin ->
            setData(pin)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setData(pin: String) {
        val pinFromIntent = intent.getStringExtra("KEY_PIN")
        // If the extra is missing, pinFromIntent is null and any PIN fails the check; entering
        // "1234" matches only an extra of "1234".
        if (pin == pinFromIntent) {
            setPasscode(pin)
        } else {
            // Clearing the PIN lets the user re-enter it without leaving the screen.
            customPinView.clearPin()
            CustomAlertDialogOkMessage.alertDialog(
                context = this,
                title = "Error",
                message = "Passcode does not match. Please re-enter passcode."
            )
        }
    }

    private fun setUpAppBar() {
        val customAppbar = findViewById<CustomAppBarView>(R.id.customAppBar)
        customAppbar.setTitle("Confirm Passcode")
        customAppbar.setOnBackButtonClickListener {
            finish()
        }
    }

    // Called once the pins match; calls the API to set the passcode
    @RequiresApi(Build.VERSION_CODES.O)
    fun setPasscode(confirmPin: String) {
        val setPasscodeReq = SetPasscodeReq().apply {
            this.email = SessionHelper.email
            // Only the aesEncrypt result of the PIN goes into the request, never the plain digits.
            this.passcode = confirmPin.aesEncrypt()
            this.deviceId = SessionHelper.deviceId
            this.deviceOS = SessionHelper.deviceOS

        }

        viewModel.setPasscode(setPasscodeReq)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun setActive() {
        // Activation needs only the session email, the same one used in the passcode request.
        val activeByEmailReq = ActiveByEmailReq().apply {
            this.email = SessionHelper.email
        }

        viewModel.setActiveByEmail(activeByEmailReq)
    }

    private fun alertDialogMessage(responseMessage: String) {
        CustomAlertDialogOkMessage.alertDialog(
            this,
            title = "Error",
            message = responseMessage
        )
    }
}
