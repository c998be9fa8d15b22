package com.lanrifen.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

class ImageUtils {
    companion object {
        /**
         * Empty text gives null, so a cleared photo shows nothing.
         */
        fun decodeBase64ToBitmap(base64: String): Bitmap? {
            if (base64.isEmpty()) return null
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
    }
}
