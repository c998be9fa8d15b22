/*
 * Carries an email and device ID and turns them into a JSON object; null properties leave no key.
 */
package com.lanrifen.model.verifyByEmail

import org.json.JSONObject

data class VerifyUserByEmailReq(
    var email: String? = null,
    var deviceId: String? = null
) {
    fun toJson():JSONObject{
        val json = JSONObject()
        json.put("email", email)
        json.put("deviceId", deviceId)

        return json
    }
}
