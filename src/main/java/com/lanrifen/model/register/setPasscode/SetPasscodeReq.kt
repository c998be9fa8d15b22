/*
 * Carries email, passcode and device details and turns them into a flat JSON object.
 */
package com.lanrifen.model.register.setPasscode

import org.json.JSONObject

data class SetPasscodeReq(
    var email: String? = null,
    var passcode: String? = null,
    var deviceId: String? = null,
    var deviceOS: String? = null
) {
    fun toJson():JSONObject{
        val json = JSONObject()
        // Null properties leave no key in the JSON, since putting a null value removes it.
        json.put("email", email)
        json.put("passcode", passcode)
        json.put("deviceId", deviceId)
        json.put("deviceOS", deviceOS)
        return json
    }
}
