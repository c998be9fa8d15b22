/*
 * Lets the user choose between a Thai ID card and a passport, then starts document capture for
 * registration. Submit takes one of two paths. When isFullKYC is set, it asks InstructionViewModel
 * to set up a Zoloz session, runs the ZLZFacade SDK with the returned config, and sends the
 * transaction id back for a result check. Otherwise it checks camera permission and runs
 * CameraUtil one or two times, then opens OCRPreviewActivity. The chosen document type and the
 * captured base64 images go through SessionHelper, so the selection must be made before submit.
 */
package com.lanrifen.view.register.instruction

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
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
import com.lanrifen.model.zoloz.checkResult.ZolozCheckResultReq
import com.lanrifen.model.zoloz.init.ZolozInitialReq
import com.lanrifen.model.zoloz.init.ZolozInitialRes
import com.lanrifen.utils.aesEncrypt
import com.lanrifen.utils.CameraUtil
import com.lanrifen.view.register.preview.OCRPreviewActivity
import com.lanrifen.view.register.verifyIdentity.VerifyIdentityInstructionActivity
import java.util.HashMap

class InstructionActivity : BaseActivity(), View.OnClickListener {
    private lateinit var viewModel: InstructionViewModel
    private lateinit var thaiIDCardImageView: ImageView
    private lateinit var passportImageView: ImageView
    private lateinit var radioThaiImageView: ImageView
    private lateinit var radioNonThaiImageView: ImageView
    private lateinit var radioThaiView: View
    private lateinit var radioNonThaiView: View
    private lateinit var submitButton: Button
    /**
     * Local copy of the selection; it is kept equal to SessionHelper.isThai by setInstructionView,
     * and the default of true matches the first call in onCreate.
     */
    private var isThai: Boolean = true
    /**
     * Chooses the submit branch in onClick: true starts the Zoloz flow, false starts the camera
     * capture flow.
     */
    private var isFullKYC = false

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_instruction)
        setUpAppBar()
        setView()
        // setView must run first because setInstructionView uses the lateinit image views, which
        // would throw if they were not yet assigned.
        setInstructionView(true)
        observeViewModel()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun observeViewModel() {
        // The ViewModel is scoped to this activity, and the observers below are tied to its
        // lifecycle, so they stop on destroy.
        viewModel = ViewModelProvider(this).get(InstructionViewModel::class.java)

        viewModel.loading.observe(this, Observer { isLoading ->
            if (isLoading) {
                CustomLoadingView.show()
            } else {
                CustomLoadingView.dismiss()
            }
        })

        viewModel.errorMessage.observe(this, Observer { errorMessage ->
            alertDialogMessage(errorMessage)
        })

        // Each init response from the server starts the SDK at once, which links
        // viewModel.initZoloz to callZoloz.
        viewModel.zolozInitialResponse.observe(this, Observer { zolozInitial ->
            callZoloz(zolozInitial)
        })

        // The check result's content is not read; any emitted value moves on to the next screen.
        viewModel.zolozCheckResult.observe(this, Observer { zolozCheckResult ->
            toVerifyIdentityInstruction()
        })
    }

    private fun setView() {
        CustomLoadingView.init(this, R.layout.custom_loading)
        thaiIDCardImageView = findViewById(R.id.imageThai)
        passportImageView = findViewById(R.id.imageNonThai)
        radioThaiView = findViewById(R.id.radioThai)
        radioThaiView.setOnClickListener(this)
        radioNonThaiView = findViewById(R.id.radioNonThai)
        radioNonThaiView.setOnClickListener(this)
        radioThaiImageView = findViewById(R.id.radioThaiImage)
        radioNonThaiImageView = findViewById(R.id.radioNonThaiImage)
        submitButton = findViewById(R.id.submitButton)
        submitButton.setOnClickListener(this)
    }

    private fun setUpAppBar() {
        val customAppBar = findViewById<CustomAppBarView>(R.id.customAppBar)
        customAppBar.setTitle("Pre-Registration")
        customAppBar.setOnBackButtonClickListener {
            finish()
        }
    }

    private fun setInstructionView(isThai: Boolean) {
        this.isThai = isThai
        // The session copy is what the camera flow and initZoloz read, not the local field.
        SessionHelper.isThai = isThai
        // Grey out the document image that is not selected
        val grayscaleMatrix = ColorMatrix().apply { setSaturation(0f) }
        thaiIDCardImageView.colorFilter = if (!isThai) ColorMatrixColorFilter(grayscaleMatrix) else null
        passportImageView.colorFilter = if (isThai) ColorMatrixColorFilter(grayscaleMatrix) else null
        radioThaiImageView.setImageResource(if (isThai) R.drawable.ic_radio_active else R.drawable.ic_radio_inactive)
        radioNonThaiImageView.setImageResource(if (!isThai) R.drawable.ic_radio_active else R.drawable.ic_radio_inactive)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onClick(view: View?) {
        // Clicks from any other view id fall through the when and are ignored.
        when (view!!.id) {
            R.id.radioThai -> setInstructionView(true)
            R.id.radioNonThai -> setInstructionView(false)
            R.id.submitButton -> {
                if (isFullKYC) {
                    initZoloz()
                } else {
                    checkCameraPermission()
                }
            }
        }
    }

    fun initCamera() {
        // Request code 1 stands for the first capture: the card front for Thai users, the passport
        // page otherwise.
        takePhoto(1, if (SessionHelper.isThai) R.drawable.img_front_card else R.drawable.img_passport_guide)
    }
    private fun takePhoto(code: Int, image: Int) {
        val intent = Intent(this, CameraUtil::class.java).apply {
            // Passes the title, the guide drawable and the request code to CameraUtil; the result
            // code checked below mirrors this code.
            putExtra("TITLE_EXTRA", if (SessionHelper.isThai) "Take a photo citizen ID card" else "Take a Passport")
            putExtra("IMAGE_RES_EXTRA", image)
            putExtra("REQUEST_CODE_EXTRA", code)
        }
        cameraActivityResultLauncher.launch(intent)
    }

    // Result code 1: front of ID card or passport, result code 2: back of ID card
    private val cameraActivityResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == 1) {
                // Thai path: code 1 saves the front image and starts a second capture with code 2,
                // and code 2 saves the back image and opens the preview. Passport path: code 1
                // saves the image and opens the preview. Any other result code, such as a cancel,
                // does nothing.
                val data: Intent? = result.data
                val base64String = data?.getStringExtra("photo_base64")
                if(SessionHelper.isThai) {
                    // toString() on a missing extra gives the text "null", so the session field is
                    // set either way.
                    SessionHelper.idCardImage = base64String.toString()
                    takePhoto(2, R.drawable.img_back_card)
                } else {
                    SessionHelper.passportImage = base64String.toString()
                    toOCRPreview()
                }
            } else  if (result.resultCode == 2) {
                val data: Intent? = result.data
                val base64String = data?.getStringExtra("photo_base64")
                SessionHelper.laserIdCardTmage = base64String.toString()
                toOCRPreview()
            }
        }

    private fun toOCRPreview() {
        val intent = Intent(this, OCRPreviewActivity::class.java)
        startActivity(intent)
    }

    private fun checkCameraPermission() {
        // If permission is already granted, the camera opens directly; otherwise the result
        // arrives in requestCameraPermissionLauncher.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED) {
            initCamera()
        } else {
            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Both launchers are property initializers, so they are registered before the activity starts,
     * which the Activity Result API requires.
     */
    private val requestCameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            initCamera()
        } else {
            alertDialogMessage("Camera permission is required to take a photo.")
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun initZoloz() {
        // Device meta info from the SDK is sent to the server in the init request.
        val metaInfo = ZLZFacade.getMetaInfo(this)
        val zolozInitialReq = ZolozInitialReq()
        zolozInitialReq.metaInfo = metaInfo
        // The email is encrypted with aesEncrypt before it is used as the user id.
        zolozInitialReq.userId = aesEncrypt(SessionHelper.email)
        // Document type: Thai ID card or passport
        zolozInitialReq.docType = if (SessionHelper.isThai) {
            "00660000001"
        } else {
            "00000001003"
        }
        // The response comes back through zolozInitialResponse and is handled by callZoloz.
        viewModel.initZoloz(zolozInitialReq)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun callZoloz(zolozResponse: ZolozInitialRes){
        val request = ZLZRequest()
        // The SDK receives this activity as context under "zlzContext" and uses the server's
        // clientCfg as its config.
        request.bizConfig = HashMap<String, Any>()
        request.bizConfig.put("zlzContext", this)
        request.zlzConfig = zolozResponse.clientCfg

        ZLZFacade.getInstance().start(request, object: IZLZCallback {
            override fun onCompleted(response: ZLZResponse) {
               // The transaction id comes from the init response captured in this closure, not
               // from the SDK's completion response.
               zolozCheckResult(zolozResponse.transactionId.toString())
            }
            // On interruption no check request is sent, and the user stays on this screen.
            override fun onInterrupted(response: ZLZResponse) {
            }
        })
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun zolozCheckResult(transactionId: String){
        val zolozCheckResultReq = ZolozCheckResultReq()
        zolozCheckResultReq.transactionId = transactionId
        // The outcome arrives through zolozCheckResult, whose observer opens
        // VerifyIdentityInstructionActivity.
        viewModel.zolozCheckResult(zolozCheckResultReq)
    }

    private fun toVerifyIdentityInstruction() {
        val intent = Intent(this, VerifyIdentityInstructionActivity::class.java)
        startActivity(intent)
    }

    /**
     * Shared by the ViewModel error observer and the camera permission denial, always with the
     * title "Error".
     */
    private fun alertDialogMessage(responseMessage: String) {
        CustomAlertDialogOkMessage.alertDialog(
            this,
            "Error",
            responseMessage)
    }
}
