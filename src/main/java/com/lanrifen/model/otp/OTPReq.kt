/*
 * Holds an email and language code and serializes them as a JSON request body.
 */
package com.lanrifen.model.otp

import org.json.JSONObject

data class OTPReq(
    var email: String? = null,
    var languageCode: String? = null) {

    fun toJson(): JSONObject {
        val jObject = JSONObject()
        // Android's JSONObject.put removes the key when the value is null, so any field left null
        // is omitted from the body.
        jObject.put("email", email)
        jObject.put("languageCode", languageCode)

        return jObject
    }
}
