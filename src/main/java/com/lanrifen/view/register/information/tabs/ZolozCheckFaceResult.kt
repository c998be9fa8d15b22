/*
 * Asks the check-result endpoint for the outcome of a face-capture transaction. If the code is
 * "000", it keeps the returned face image, clears the manual-approval flag and starts registration
 * on the fragment. Any other code, or no reply at all, shows an alert dialog instead.
 */
package com.lanrifen.view.register.information.tabs

import com.lanrifen.configure.ApiService
import com.lanrifen.configure.ConfigManager
import com.lanrifen.helper.SessionHelper
import com.lanrifen.helper.ZolozOCRHelper
import com.lanrifen.model.zoloz.checkFaceResult.ZolozCheckFaceResultReq
import com.lanrifen.model.zoloz.checkFaceResult.ZolozCheckFaceResultRes
import com.lanrifen.service.ApiManager
import org.json.JSONObject

suspend fun zolozCheckFaceResult(fragment: WorkplaceFragment, transactionId: String) {
    val zolozCheckFaceResultReq = ZolozCheckFaceResultReq().apply {
        this.transactionId = transactionId
    }

    val jsonData = zolozCheckFaceResultReq.toJson()
    val url = "${ConfigManager.environmentUrl}${ApiService.ZOLOZ_CHECK_RESULT_FACE}"
    val apiManager = ApiManager(url, jsonData)
    val response = apiManager.execute()

    // An empty reply stops before JSON parsing, which would otherwise throw.
    if (response.isNullOrEmpty()) {
        return fragment.alertDialogMessage("No response from server")
    }
    val responseData = JSONObject(response.toString())
    val value = ZolozCheckFaceResultRes.fromJsonObject(responseData)

    if (value.baseResponse.responseCode == "000") {
        ZolozOCRHelper.base64FaceImage = value.faceInfo.imageContent
        // Cleared so that registration after a successful face check runs without the manual
        // approval that ManualApprovalConfirm sets.
        SessionHelper.enableManualApproval = false
        return fragment.callRegister()
    }
    return fragment.alertDialogMessage(value.baseResponse.responseMessage)
}
