/*
 * Runs an identity check in three steps: the user taps accept, the device's capture meta info and
 * the encrypted session email go to the view model as an init request, and the init response's
 * client config starts the face capture SDK. When capture completes, the response's transaction id
 * is sent back through the view model as a result check, and a posted check result opens the
 * personal information screen. The activity only reacts to LiveData from the view model for
 * loading, errors and both responses. The view model is created in observeViewModel, so the click
 * handler depends on onCreate having run first.
 */
package com.lanrifen.view.register.verifyIdentity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import com.ap.zoloz.hummer.api.IZLZCallback
import com.ap.zoloz.hummer.api.ZLZFacade
import com.ap.zoloz.hummer.api.ZLZRequest
import com.ap.zoloz.hummer.api.ZLZResponse
import com.ccpp.gacsdk.R
import com.lanrifen.customView.CustomAlertDialogOkMessage
import com.lanrifen.customView.CustomAppBarView
import com.lanrifen.customView.CustomLoadingView
import com.lanrifen.helper.SessionHelper
import com.lanrifen.model.base.BaseActivity
import com.lanrifen.model.zoloz.checkFaceResult.ZolozCheckFaceResultReq
import com.lanrifen.model.zoloz.initFace.ZolozInitialFaceReq
import com.lanrifen.model.zoloz.initFace.ZolozInitialFaceRes
import com.lanrifen.utils.aesEncrypt
import com.lanrifen.view.register.information.PersonalInformationActivity

class VerifyIdentityInstructionActivity : BaseActivity(), View.OnClickListener {

    private lateinit var viewModel: VerifyIdentityInstructionModel
    private lateinit var btnAccept: Button

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_identity_intruction)

        setUpAppBar()
        setView()
        observeViewModel()
    }

    private fun setUpAppBar() {
        val customAppBar = findViewById<CustomAppBarView>(R.id.customAppBar)
        customAppBar.setTitle("Verify Identity")
        customAppBar.setOnBackButtonClickListener { finish() }
    }

    private fun setView() {
        // The loading overlay must be set up here, before the loading observer can call show or
        // dismiss.
        CustomLoadingView.init(this, R.layout.custom_loading)
        btnAccept = findViewById(R.id.btnAccept)
        btnAccept.setOnClickListener(this)
    }

    @SuppressLint("NewApi")
    private fun observeViewModel() {
        // Scoped to this activity, so LiveData values survive rotation and observers registered
        // again after recreation get the latest value.
        viewModel = ViewModelProvider(this).get(VerifyIdentityInstructionModel::class.java)

        viewModel.loading.observe(this) { isLoading ->
            if (isLoading) {
                CustomLoadingView.show()
            } else {
                CustomLoadingView.dismiss()
            }
        }

        viewModel.errorMessage.observe(this) { message ->
            alertDialogMessage(message)
        }

        viewModel.zolozInitialFaceRes.observe(this) { zolozInitialFaceRes ->
            callZoloz(zolozInitialFaceRes)
        }

        // The result's content is not read; any posted value moves the user on.
        viewModel.zolozCheckFaceResultRes.observe(this) { zolozCheckFaceResultRes ->
            toPersonalInformation()
        }
    }

    @SuppressLint("NewApi")
    override fun onClick(view: View?) {
        // The non-null assertion holds in practice because btnAccept is the only view using this
        // listener.
        when (view!!.id) {
            R.id.btnAccept -> initZolozFaceCapture()
        }
    }

    @SuppressLint("NewApi")
    fun initZolozFaceCapture() {
        CustomLoadingView.init(this, R.layout.custom_loading)
        CustomLoadingView.show()
        // The SDK's device meta info is sent to the server, which answers with the client config
        // used in callZoloz.
        val metaInfo = ZLZFacade.getMetaInfo(this)

        val zolozInitialFaceReq = ZolozInitialFaceReq()
        zolozInitialFaceReq.metaInfo = metaInfo
        // The user id is the session email passed through aesEncrypt, not the plain address.
        zolozInitialFaceReq.userId = aesEncrypt(SessionHelper.email)

        viewModel.initZolozFaceCapture(zolozInitialFaceReq)
    }

    @SuppressLint("NewApi")
    private fun callZoloz(value: ZolozInitialFaceRes) {
        val request = ZLZRequest()

        // biz config
        val bizConfig: java.util.HashMap<String, Any> = HashMap()
        request.bizConfig = bizConfig

        // need to pass activity context to zim to process authentication flow
        bizConfig["zlzContext"] = this

        // The SDK is driven by the config the server returned for this transaction.
        request.zlzConfig = value.clientCfg

        // invocation for authentication
        val facade = ZLZFacade.getInstance()
        facade.start(request, object : IZLZCallback {
            override fun onCompleted(response: ZLZResponse) {
                // The SDK response is not inspected here; the outcome is decided by the result
                // check, linked through the transaction id from the same init response.
                zolozCheckFaceResult(value.transactionId)
            }

            // No request is made on interruption, so the user stays here and can tap accept again
            // to start a new init.
            override fun onInterrupted(response: ZLZResponse) {
            }
        })
    }

    @SuppressLint("NewApi")
    private fun zolozCheckFaceResult(transactionId: String?) {
        val zolozCheckFaceResultReq = ZolozCheckFaceResultReq()
        zolozCheckFaceResultReq.transactionId = transactionId
        viewModel.zolozCheckFaceResult(zolozCheckFaceResultReq)
    }

    private fun toPersonalInformation() {
        // Continue to the personal information screen
        val intent = Intent(this, PersonalInformationActivity::class.java)
        // This screen is not finished, so back navigation returns to it.
        startActivity(intent)
    }

    private fun alertDialogMessage(responseMessage: String) {
        CustomAlertDialogOkMessage.alertDialog(this, "Error", responseMessage)
    }
}
