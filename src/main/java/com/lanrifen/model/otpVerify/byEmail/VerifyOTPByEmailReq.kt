/*
 * Holds an email, OTP prefix and OTP value and writes each one under a key of the same name in a
 * JSON request body.
 */
package com.lanrifen.model.otpVerify.byEmail

import org.json.JSONObject

data class VerifyOTPByEmailReq
    (var email: String? = null,
     var otpPrefix: String? = null,
     var otpValue: String? = null ) {

    fun toJson(): JSONObject {
        val jObject = JSONObject()
        jObject.put("email", email)
        jObject.put("otpPrefix", otpPrefix)
        jObject.put("otpValue", otpValue)

        return jObject
    }
}
