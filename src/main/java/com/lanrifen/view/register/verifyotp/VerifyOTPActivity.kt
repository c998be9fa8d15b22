/*
 * Runs the screen where the user enters a one-time code for the session email during registration.
 * onCreate reads an OTPRes from the launching intent, binds the views and app bar, then subscribes
 * to VerifyOTPViewModel's LiveData streams. Taps on verify or resend pass the email and code
 * fields to the view model. Its loading, error, prefix and navigation streams then drive the
 * spinner, the error dialog, the prefix label and the move to InstructionActivity.
 */
package com.lanrifen.view.register.verifyotp

import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ccpp.gacsdk.R
import com.lanrifen.customView.CustomAlertDialogOkMessage
import com.lanrifen.customView.CustomAppBarView
import com.lanrifen.customView.CustomLoadingView
import com.lanrifen.helper.SessionHelper
import com.lanrifen.model.base.BaseActivity
import com.lanrifen.model.otp.OTPRes
import com.lanrifen.utils.KeyboardUtils
import com.lanrifen.view.register.instruction.InstructionActivity
import com.mukeshsolanki.OtpView

class VerifyOTPActivity : BaseActivity(), View.OnClickListener {
    private lateinit var viewModel: VerifyOTPViewModel

    private lateinit var txtEmail: TextView
    private lateinit var otpPrefix: TextView
    private lateinit var otpView: OtpView
    private lateinit var verifyOTPButton: Button
    private lateinit var resendOTPButton: Button

    /**
     * Stays null when the intent lacks the extra, and the prefix label is then left empty.
     */
    private var otpRes: OTPRes? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_otp)
        setData()
        setView()
        setUpAppBar()
        observeViewModel()
    }

    private fun setData() {
        // API 33 adds the typed overload and older versions use the untyped one; either way the
        // sender must use the class's full name as the extra key.
        otpRes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableExtra(OTPRes::class.java.name, OTPRes::class.java)
        else
            intent.getParcelableExtra(OTPRes::class.java.name)
    }

    private fun setView() {
        // Initialised before observeViewModel so that show and dismiss already have a view to act
        // on.
        CustomLoadingView.init(this, R.layout.custom_loading)

        txtEmail = findViewById(R.id.txtEmail)
        otpPrefix = findViewById(R.id.otpPrefix)
        otpView = findViewById(R.id.otpView)
        verifyOTPButton = findViewById(R.id.verifyOTPButton)
        resendOTPButton = findViewById(R.id.resendOTPButton)
        // OR-ing keeps the button's existing paint flags while adding the underline.
        resendOTPButton.paintFlags = resendOTPButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        txtEmail.text = SessionHelper.email
        otpPrefix.text = otpRes?.otpPrefix
        resendOTPButton.setOnClickListener(this)
        verifyOTPButton.setOnClickListener(this)
    }

    private fun setUpAppBar() {
        val customAppBarView = findViewById<CustomAppBarView>(R.id.customAppBar)
        customAppBarView.setTitle("Verify OTP")
        customAppBarView.setOnBackButtonClickListener({
            finish()
        })
    }

    private fun observeViewModel() {

        viewModel = ViewModelProvider(this).get(VerifyOTPViewModel::class.java)

        // The non-null assertion throws if the view model ever posts null.
        viewModel.loading.observe(this, Observer { isLoading ->
            if (isLoading!!) CustomLoadingView.show() else CustomLoadingView.dismiss()
        })

        viewModel.errorMessage.observe(this, Observer { errorMessage ->
            alertDialogMessage(errorMessage!!)
        })

        // This lets a resend replace the prefix that came from the intent, and verification then
        // reads the new one from the label.
        viewModel.otpPrefix.observe(this, Observer { newOtpPrefix ->
            otpPrefix.text = newOtpPrefix
        })

        viewModel.navigateToNextScreen.observe(this, Observer { shouldNavigate ->
            if (shouldNavigate!!) {
                // Navigate to the next Activity
                toInstructionActivity()
            }
        })
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.verifyOTPButton -> {
                KeyboardUtils.hideKeyboard(this)
                // The prefix is read back from the label rather than from otpRes, so it reflects
                // the latest resend.
                viewModel.verifyOTP(SessionHelper.email,otpPrefix.text.toString(), otpView.text.toString())
            }
            R.id.resendOTPButton -> {
                KeyboardUtils.hideKeyboard(this)
                viewModel.requestOTP(SessionHelper.email)
            }
        }
    }

    private fun toInstructionActivity(){
        val intent = Intent(this, InstructionActivity::class.java)
        // Finishing after the start removes this screen from the back stack, so Back does not
        // return to code entry.
        startActivity(intent)
        finish()
    }

    private fun alertDialogMessage(responseMessage: String) {
        CustomAlertDialogOkMessage.alertDialog(this,"Error",responseMessage)
    }
}
