/*
 * Builds a parcelable response from a JSONObject: the response code and description are wrapped in
 * a BaseResponse, with transactionId and clientCfg copied beside it; @Parcelize lets instances
 * travel in a Bundle or Intent.
 */
package com.lanrifen.model.zoloz.init

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class ZolozInitialRes (
    val baseResponse: BaseResponse,
    var transactionId: String?= null,
    var clientCfg: String?= null
) : Parcelable {
    companion object {
        /**
         * getString throws JSONException when any of the four keys is missing, so a returned
         * object never has a null transactionId or clientCfg.
         */
        fun fromJsonObject(jsonObject: JSONObject) : ZolozInitialRes {
            return ZolozInitialRes(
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
