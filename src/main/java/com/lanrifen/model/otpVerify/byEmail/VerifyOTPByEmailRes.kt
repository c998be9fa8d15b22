/*
 * Turns the OTP verification reply into a parcelable object holding the response code, its
 * description and a verification code.
 */
package com.lanrifen.model.otpVerify.byEmail

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class VerifyOTPByEmailRes
    (val baseResponse: BaseResponse,
     val verificationCode: String) : Parcelable {

    companion object {
        /**
         * Each value comes from getString, so a reply without verificationCode or either response
         * field throws JSONException instead of yielding a partial object.
         */
        fun fromJsonObject(jsonObject: JSONObject): VerifyOTPByEmailRes {
            val baseResponse = BaseResponse(jsonObject.getString("responseCode"),
                    jsonObject.getString("responseDescription"))

            val verificationCode = jsonObject.getString("verificationCode")
            return VerifyOTPByEmailRes(baseResponse, verificationCode)
        }
    }
}
