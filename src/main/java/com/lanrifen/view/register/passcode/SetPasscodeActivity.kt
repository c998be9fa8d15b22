/*
 * Takes a new passcode from a PIN entry view and checks it with ValidatorUtils.isWeakPasscode. A
 * passcode that is not weak goes to SetConfirmPasscodeActivity as the "KEY_PIN" extra. A weak one
 * gets an error dialog instead. onCreate sets the content view before setUpAppBar and setView,
 * because both look up views in that layout. Both branches clear the entered PIN.
 */
package com.lanrifen.view.register.passcode

import android.content.Intent
import android.os.Bundle
import com.ccpp.gacsdk.R
import com.lanrifen.customView.CustomAlertDialogOkMessage
import com.lanrifen.customView.CustomAppBarView
import com.lanrifen.customView.CustomLoadingView
import com.lanrifen.customView.CustomPinView
import com.lanrifen.model.base.BaseActivity
import com.lanrifen.utils.ValidatorUtils
import com.lanrifen.view.register.comfirmpasscode.SetConfirmPasscodeActivity

class SetPasscodeActivity : BaseActivity() {


    private lateinit var viewModel: SetPasscodeModel
    private lateinit var customPinView: CustomPinView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_passcode)
        CustomLoadingView.init(this,R.layout.custom_loading)

        setUpAppBar()
        setView()
    }

    private fun setView() {
        customPinView = findViewById(R.id.customPinView)
        customPinView.onPinComplete = { pin ->
            if (!ValidatorUtils.isWeakPasscode(pin)) {
                val intent = Intent(this,SetConfirmPasscodeActivity::class.java)
                intent.putExtra("KEY_PIN", pin)
                startActivity(intent)
                // This screen is not finished when the next one starts, so the PIN is cleared here
                // to leave the field empty if the user comes back.
                customPinView.clearPin()
            }else{
                CustomAlertDialogOkMessage.alertDialog(this,"Error","This passcode is weak. Please choose a stronger passcode.")
                customPinView.clearPin()
            }
        }
    }

    private fun setUpAppBar() {
        val customAppBar: CustomAppBarView = findViewById(R.id.customAppBar)
        customAppBar.setTitle("Set Passcode")

        // Back only finishes this activity and keeps no entered PIN.
        customAppBar.setOnBackButtonClickListener {
            finish()
        }
    }

}
