/*
 * Wraps an optional transaction id into a JSON request object.
 */
package com.lanrifen.model.zoloz.checkResult

import org.json.JSONObject

data class ZolozCheckResultReq(
    var transactionId: String? = null
) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        // A null transactionId leaves the key out, because put with null removes it.
        json.put("transactionId", transactionId)

        return json
    }
}
