/*
 * Turns a JSON reply into a parcelable object that pairs the response code and description with an
 * OTP prefix, so Android components can pass it as a Parcelable.
 */
package com.lanrifen.model.otp

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class OTPRes(val baseResponse: BaseResponse,
                  var otpPrefix: String):Parcelable{

    companion object {
        /**
         * Every key is read with getString, so a missing responseCode, responseDescription or
         * otpPrefix throws JSONException rather than producing an empty field.
         */
        fun fromJsonObject(jsonObject: JSONObject): OTPRes {
            //api response
            val baseResponse = BaseResponse(jsonObject.getString("responseCode"),
                    jsonObject.getString("responseDescription"))

            val otpPrefix = jsonObject.getString("otpPrefix")
            return OTPRes(baseResponse, otpPrefix)
        }
    }
}
