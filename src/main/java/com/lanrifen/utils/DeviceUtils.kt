package com.lanrifen.utils

import android.content.Context
import android.provider.Settings

class DeviceUtils {
    companion object {
        /**
         * The ANDROID_ID, read the same way SignUpActivity reads it.
         */
        fun getDeviceId(context: Context): String {
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }
}
