// Stand-in for the Zoloz face/ID-capture SDK's entry point: not the vendor's code.
// There is no camera or vision service behind it: a capture ends at once.
package com.ap.zoloz.hummer.api

import android.content.Context
import android.os.Build
import org.json.JSONObject

object ZLZFacade {

    fun getInstance(): ZLZFacade = this

    /**
     * Describes this device and app as a JSON string, sent to the server's initialize call.
     */
    fun getMetaInfo(context: Context): String = JSONObject()
        .put("deviceType", "android")
        .put("osVersion", Build.VERSION.RELEASE)
        .put("deviceModel", Build.MODEL)
        .put("appName", context.packageName)
        .toString()

    /**
     * Completes the capture at once; a request without the server's client config or a
     * "zlzContext" is interrupted instead.
     */
    fun start(request: ZLZRequest, callback: IZLZCallback) {
        if (request.zlzConfig.isNullOrEmpty() || request.bizConfig["zlzContext"] !is Context) {
            callback.onInterrupted(ZLZResponse())
        } else {
            callback.onCompleted(ZLZResponse())
        }
    }
}
