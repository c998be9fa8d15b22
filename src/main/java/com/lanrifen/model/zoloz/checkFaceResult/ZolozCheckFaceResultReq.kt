/*
 * Builds the JSON request body for a face result check.
 */
package com.lanrifen.model.zoloz.checkFaceResult

import org.json.JSONObject

data class ZolozCheckFaceResultReq(
    var transactionId: String? = null
) {
    // Convert ZolozCheckFaceResultReq object to JSON
    fun toJson(): JSONObject {
        return JSONObject().apply {
            // A null transactionId removes the key, so the body becomes an empty object.
            put("transactionId", transactionId)
        }
    }
}
