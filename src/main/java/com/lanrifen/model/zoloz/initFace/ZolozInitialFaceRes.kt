/*
 * Parses a response JSONObject into a parcelable object with the same shape and parsing as
 * ZolozInitialRes: the code and description form a BaseResponse, and transactionId and clientCfg
 * are kept alongside.
 */
package com.lanrifen.model.zoloz.initFace

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class ZolozInitialFaceRes (
        val baseResponse: BaseResponse,
        var transactionId: String?= null,
        var clientCfg: String?= null
) : Parcelable {
    companion object {
        /**
         * Every key is read with getString, so a missing key throws JSONException instead of
         * leaving a field null.
         */
        fun fromJsonObject(jsonObject: JSONObject) : ZolozInitialFaceRes {
            return ZolozInitialFaceRes(
                    baseResponse = BaseResponse(
                            jsonObject.getString("responseCode"),
                            jsonObject.getString("responseDescription")
                    ),
                    transactionId = jsonObject.getString("transactionId"),
                    clientCfg = jsonObject.getString("clientCfg")
            )
        }
    }
}
