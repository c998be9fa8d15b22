/*
 * Collects an email on the sign-up screen, validates it, and sends it with this device's Android
 * ID to SignUpViewModel for OTP verification. When an OTP response arrives, the email is stored in
 * SessionHelper and the response is passed on to VerifyOTPActivity. onCreate must set the layout
 * and create the view model before setView and observeViewModel, because those look up views and
 * subscribe to the view model's LiveData. The loading state shows or hides a shared loading
 * overlay, and errors open an alert dialog whose second callback also hides that overlay.
 */
package com.lanrifen.view.register.signup

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.annotation.RequiresApi
import androidx.lifecycle.ViewModelProvider
import com.ccpp.gacsdk.R
import com.lanrifen.customView.CustomAlertDialogMessage
import com.lanrifen.customView.CustomAppBarView
import com.lanrifen.customView.CustomLoadingView
import com.lanrifen.helper.SessionHelper
import com.lanrifen.model.base.BaseActivity
import com.lanrifen.model.otp.OTPRes
import com.lanrifen.utils.KeyboardUtils
import com.lanrifen.utils.ValidatorUtils
import com.lanrifen.view.register.verifyotp.VerifyOTPActivity
import com.google.android.material.textfield.TextInputEditText

class SignUpActivity : BaseActivity(), View.OnClickListener {

    private lateinit var emailEditText: TextInputEditText
    private lateinit var btnSubmit: Button
    private var deviceId: String = ""
    private lateinit var viewModel: SignUpViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        viewModel = ViewModelProvider(this)[SignUpViewModel::class.java]

        // Get device ID
        deviceId = getDeviceId(this)

        // Initialize UI components
        setUpAppBar()
        // setView runs before observeViewModel, so CustomLoadingView.init happens before any
        // loading value can call show or dismiss.
        setView()
        observeViewModel()
    }

    private fun setView(){
        CustomLoadingView.init(this, R.layout.custom_loading)
        emailEditText = findViewById(R.id.emailEditText)
        btnSubmit = findViewById(R.id.btnSubmit)
        btnSubmit.setOnClickListener(this)
    }

    private fun observeViewModel() {
        // Observe loading state
        viewModel.loading.observe(this) { isLoading ->
            if (isLoading) CustomLoadingView.show() else CustomLoadingView.dismiss()
        }

        viewModel.otpResponse.observe(this) { otpRes ->
            SessionHelper.email = emailEditText.text.toString()
            toVerifyOTP(otpRes)
        }

        // Observe errors
        viewModel.error.observe(this) { errorMessage ->
            alertDialogMessage(errorMessage)
        }
    }

    private fun setUpAppBar(){
        val customAppBar = findViewById<CustomAppBarView>(R.id.customAppBar)

        customAppBar.setTitle("Sign Up")

        customAppBar.setOnBackButtonClickListener {
            finish()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onClick(view: View?) {
        if (view?.id == R.id.btnSubmit){
            KeyboardUtils.hideKeyboard(this)
            if (isInputValid()) {
                // A request is sent only when validation passes; a failed check sends nothing.
                viewModel.verifyUserLoginByEmail(emailEditText.text.toString(),deviceId)
            }
        }
    }

    private fun isInputValid(): Boolean {
        val isEmailNotEmpty = ValidatorUtils.isInputValid(emailEditText, "Email is required")

        // The format check only runs once the field is not empty
        return isEmailNotEmpty && ValidatorUtils.validateEmail(emailEditText, emailEditText.text.toString(), "Invalid email format")
    }

    private fun toVerifyOTP(otpRes: OTPRes) {
        val intent = Intent(this, VerifyOTPActivity::class.java)
        // The extra's key is the fully qualified OTPRes class name, so the receiving activity must
        // read it back with that same key.
        intent.putExtra(OTPRes::class.java.name, otpRes)
        startActivity(intent)
    }

    private fun alertDialogMessage(responseMessage: String){
        CustomAlertDialogMessage.alertDialog(this, responseMessage, {
        }, {
            CustomLoadingView.dismiss()
        })
    }

    private fun getDeviceId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
