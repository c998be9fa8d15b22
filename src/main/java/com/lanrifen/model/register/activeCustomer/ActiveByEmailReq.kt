/*
 * Builds the JSON body of an email activation request; a null email leaves the key out.
 */
package com.lanrifen.model.register.activeCustomer

import org.json.JSONObject

data class ActiveByEmailReq(
    var email: String? = null
)
{
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("email", email)
        return jsonObject
    }
}
