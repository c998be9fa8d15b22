/*
 * Starts a face capture by sending the meta info and the session email, AES-encrypted, to the
 * initial-face endpoint. A "000" reply stores its transaction id in the session and passes the
 * result to the fragment's Zoloz call. Any other reply shows its message in an alert.
 */
package com.lanrifen.view.register.information.tabs

import com.lanrifen.configure.ApiService
import com.lanrifen.configure.ConfigManager
import com.lanrifen.helper.SessionHelper
import com.lanrifen.model.zoloz.initFace.ZolozInitialFaceReq
import com.lanrifen.model.zoloz.initFace.ZolozInitialFaceRes
import com.lanrifen.service.ApiManager
import com.lanrifen.utils.aesEncrypt
import org.json.JSONObject

suspend fun initZolozFaceCapture(fragment: WorkplaceFragment, metaInfo: String) {
    val zolozInitialFaceReq = ZolozInitialFaceReq().apply {
        this.metaInfo = metaInfo
        userId = SessionHelper.email.aesEncrypt()
    }

    val jsonData = zolozInitialFaceReq.toJson()
    val url = "${ConfigManager.environmentUrl}${ApiService.ZOLOZ_INITIAL_FACE}"
    val apiManager = ApiManager(url, jsonData)
    val response = apiManager.execute()

    // A null or empty reply stops here with a fixed alert, because parsing it as JSON would throw.
    if (response.isNullOrEmpty()) {
        return fragment.alertDialogMessage("No response from server")
    }
    val responseData = JSONObject(response.toString())
    val value = ZolozInitialFaceRes.fromJsonObject(responseData)

    if (value.baseResponse.responseCode == "000") {
        // The !! throws if a "000" reply has no transaction id.
        SessionHelper.zolozFaceCaptureTransId = value.transactionId!!
        return fragment.callZoloz(value)
    }
    return fragment.alertDialogMessage(value.baseResponse.responseMessage)
}
