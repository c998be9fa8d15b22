package com.lanrifen.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.lanrifen.model.base.BaseActivity
import java.io.ByteArrayOutputStream

/**
 * Shows the title and guide image, takes a photo through the device's camera app and finishes with
 * the result code given in REQUEST_CODE_EXTRA and the JPEG as base64 in "photo_base64".
 * A cancelled capture finishes with RESULT_CANCELED.
 */
class CameraUtil : BaseActivity() {
    companion object {
        const val TITLE_EXTRA = "TITLE_EXTRA"
        const val IMAGE_RES_EXTRA = "IMAGE_RES_EXTRA"
        const val REQUEST_CODE_EXTRA = "REQUEST_CODE_EXTRA"
    }

    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap: Bitmap? ->
        if (bitmap == null) {
            setResult(RESULT_CANCELED)
        } else {
            val jpeg = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
            val data = Intent().putExtra("photo_base64", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP))
            setResult(intent.getIntExtra(REQUEST_CODE_EXTRA, RESULT_CANCELED), data)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply { text = intent.getStringExtra(TITLE_EXTRA) })
            addView(ImageView(context).apply { setImageResource(intent.getIntExtra(IMAGE_RES_EXTRA, 0)) })
        })
        // Only on the first start: after a recreation the camera app's result is still on its way.
        if (savedInstanceState == null) {
            try {
                takePicture.launch(null)
            } catch (e: ActivityNotFoundException) {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }
}
