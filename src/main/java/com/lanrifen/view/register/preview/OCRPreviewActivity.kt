/*
 * Lets the user capture, preview and clear photos of an identity document before confirming
 * pre-registration: front and back when SessionHelper.isThai is true, and only the front (a
 * passport) otherwise. Images are held as base64 strings. The camera launcher passes each new
 * image to OCRPreviewModel. The model's LiveData observers copy values back into this activity's
 * fields and redraw both previews. Starting values come from SessionHelper in observeViewModel,
 * which must run after setView because setImageDisplay uses the views bound there. Confirm saves
 * the images through the view model, sends a success result and a close signal as local
 * broadcasts, then finishes.
 */
package com.lanrifen.view.register.preview

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ccpp.gacsdk.R
import com.lanrifen.customView.CustomAlertDialogMessage
import com.lanrifen.customView.CustomAppBarView
import com.lanrifen.customView.CustomLoadingView
import com.lanrifen.helper.SessionHelper
import com.lanrifen.model.base.BaseActivity
import com.lanrifen.model.base.BaseResponse
import com.lanrifen.model.register.infomation.RegisterRes
import com.lanrifen.utils.CameraUtil
import com.lanrifen.utils.ImageUtils
import com.lanrifen.utils.KeyboardUtils

class OCRPreviewActivity : BaseActivity(), View.OnClickListener {
    private lateinit var viewModel: OCRPreviewModel
    private lateinit var btnConfirm: Button
    private lateinit var imageFront: ImageView
    private lateinit var imageBack: ImageView
    private lateinit var imgTakePhotoFront: ImageView
    private lateinit var imgTakePhotoBack: ImageView
    private lateinit var viewCloseFront: View
    private lateinit var viewCloseBack: View
    private lateinit var viewLaserIDGroup: View
    private lateinit var txtTitleTakePhoto: TextView

    /**
     * Copied from SessionHelper.isThai in observeViewModel, while onClick, setView and takePhoto
     * read SessionHelper.isThai directly.
     */
    private var isThai = true
    /**
     * An empty string means no image: setImageDisplay hides the matching close control, and the
     * confirm check rejects it.
     */
    private var frontCardBase64 = ""
    private var backCardBase64 = ""

    // Result code 1 carries the front image, 2 the back image
    private val cameraActivityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == 1) {
            val base64Image = result.data?.getStringExtra("photo_base64")
            frontCardBase64 = base64Image.toString()
            // The callback itself does not redraw; the preview changes through the view model's
            // frontCardBase64 observer, which calls setImageDisplay.
            viewModel.setFrontCardBase64(frontCardBase64)
        } else if (result.resultCode == 2) {
            val base64Image = result.data?.getStringExtra("photo_base64")
            backCardBase64 = base64Image.toString()
            viewModel.setBackCardBase64(backCardBase64)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ocr_preview)
        // Scoped to this activity, so the same model instance survives configuration changes such
        // as rotation.
        viewModel = ViewModelProvider(this).get(OCRPreviewModel::class.java)
        setUpAppBar()
        setView()
        // Must come after setView, because observeViewModel ends with setImageDisplay, which uses
        // the views bound there.
        observeViewModel()
    }

    private fun setView(){
        // Initialised before observeViewModel registers the loading observer that calls show and
        // dismiss.
        CustomLoadingView.init(this, R.layout.custom_loading)

        btnConfirm = findViewById(R.id.confirmButton)
        imageFront = findViewById(R.id.imgFront)
        imageBack = findViewById(R.id.imgBack)
        imgTakePhotoFront = findViewById(R.id.imgTakePhotoFront)
        imgTakePhotoBack = findViewById(R.id.imgTakePhotoBack)
        viewCloseFront = findViewById(R.id.viewCloseFront)
        viewCloseBack = findViewById(R.id.viewCloseBack)
        txtTitleTakePhoto = findViewById(R.id.txtTitleTakePhoto)
        viewLaserIDGroup = findViewById(R.id.viewLaserIDGroup)

        btnConfirm.setOnClickListener(this)
        viewCloseFront.setOnClickListener(this)
        viewCloseBack.setOnClickListener(this)
        imgTakePhotoFront.setOnClickListener(this)
        imgTakePhotoBack.setOnClickListener(this)

        // Thai users photograph a citizen ID and also see the back-of-card group; other users
        // photograph a passport, and that group is hidden.
        txtTitleTakePhoto.text = if (SessionHelper.isThai) "Take a photo citizen ID card" else "Take a Passport"
        viewLaserIDGroup.visibility = if (SessionHelper.isThai) View.VISIBLE else View.GONE
    }

    private fun observeViewModel() {
        isThai = SessionHelper.isThai
        // The front image is seeded from whichever session image matches the document type. The
        // back image always comes from the laser ID image.
        frontCardBase64 = if (isThai)  SessionHelper.idCardImage  else SessionHelper.passportImage
        backCardBase64 = SessionHelper.laserIdCardTmage

        viewModel.loading.observe(this) { isLoading: Boolean ->
            if (isLoading) {
                CustomLoadingView.show()
            } else {
                CustomLoadingView.dismiss()
            }
        }

        viewModel.error.observe(this) { errorMessage: String? ->
            alertDialogMessage(errorMessage!!)
        }

        viewModel.frontCardBase64.observe(this) { base64: String? ->
            frontCardBase64 = base64!!
            setImageDisplay()
        }

        viewModel.backCardBase64.observe(this) { base64: String? ->
            backCardBase64 = base64!!
            setImageDisplay()
        }

        // Draws the session-seeded images once; after this, the observers redraw on each change.
        setImageDisplay()
    }

    /**
     * Both bitmaps are decoded again on every call, even when only one side changed.
     */
    private fun setImageDisplay() {
        viewCloseFront.visibility = if (frontCardBase64.isEmpty()) View.GONE else View.VISIBLE
        viewCloseBack.visibility = if (backCardBase64.isEmpty()) View.GONE else View.VISIBLE
        val frontBitmap = ImageUtils.decodeBase64ToBitmap(frontCardBase64)
        val backBitmap = ImageUtils.decodeBase64ToBitmap(backCardBase64)
        imageFront.setImageBitmap(frontBitmap)
        imageBack.setImageBitmap(backBitmap)
    }

    private fun setUpAppBar() {
        val customAppBar: CustomAppBarView = findViewById(R.id.customAppBar)
        customAppBar.setTitle("Pre-Registration")
        customAppBar.setOnBackButtonClickListener {
            finish()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.confirmButton -> {
                KeyboardUtils.hideKeyboard(this)
                if (SessionHelper.isThai) {
                    // Thai flow: both front and back must be present before anything is saved.
                    if (frontCardBase64.isNotEmpty() && backCardBase64.isNotEmpty()) {
                        viewModel.saveFrontImage(frontCardBase64)
                        viewModel.saveLaserImage(backCardBase64)
                        sendDataCallback()
                    } else {
                        alertDialogMessage("Data is require.")
                    }
                } else {
                    if (frontCardBase64.isNotEmpty()) {
                        viewModel.saveFrontImage(frontCardBase64)
                        // Passport flow needs only the front; the laser image is saved as an empty
                        // string.
                        viewModel.saveLaserImage("")
                        sendDataCallback()
                    } else {
                        alertDialogMessage("Data is require.")
                    }
                }
            }
            R.id.imgTakePhotoFront -> {
                // The code goes out as REQUEST_CODE_EXTRA; the launcher callback expects 1 or 2
                // back as the result code to decide which side to update. Any other result code is
                // ignored.
                takePhoto(1, if (SessionHelper.isThai) R.drawable.img_front_card else R.drawable.img_passport_guide)
            }
            R.id.imgTakePhotoBack -> {
                takePhoto(2, R.drawable.img_back_card)
            }
            R.id.viewCloseFront -> {
                // Clears the field first so that a confirm tapped before the observer fires
                // already sees no image; pushing to the model then redraws the preview and hides
                // this close control.
                frontCardBase64 = ""
                viewModel.setFrontCardBase64(frontCardBase64)
            }
            R.id.viewCloseBack -> {
                backCardBase64 = ""
                viewModel.setBackCardBase64(backCardBase64)
            }
        }
    }

    private fun takePhoto(code: Int, image: Int) {
        val intent = Intent(this, CameraUtil::class.java)
        intent.putExtra("TITLE_EXTRA", if (SessionHelper.isThai) "Take a photo citizen ID card" else "Take a Passport")
        intent.putExtra("IMAGE_RES_EXTRA", image)
        intent.putExtra("REQUEST_CODE_EXTRA", code)
        cameraActivityResultLauncher.launch(intent)
    }

    private fun sendDataCallback(){
        // Builds a success response with code "000" and description "Success".
        val response = RegisterRes(BaseResponse("",""))
        response.baseResponse.responseCode = "000"
        response.baseResponse.responseDescription = "Success"
        val intent = Intent("callbackResult")
        // The response travels as a JSON string under the "value" extra on a "callbackResult"
        // local broadcast, so it stays inside the app process.
        intent.putExtra("value", response.toJson().toString())
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        // The close signal goes out only after the result broadcast, so the result is sent before
        // "close_all_activities".
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("close_all_activities"))
        finish()
    }

    /**
     * Shows the message in a custom dialog. The first callback does nothing; the second dismisses
     * the loading overlay in case it is still showing.
     */
    private fun alertDialogMessage(responseMessage: String) {
        CustomAlertDialogMessage.alertDialog(
            this,
            responseMessage,
            {

            },
            {
                CustomLoadingView.dismiss()
            })
    }
}
