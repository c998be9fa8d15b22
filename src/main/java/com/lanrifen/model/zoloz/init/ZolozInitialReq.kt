/*
 * Holds three nullable request fields and converts them to a JSONObject through toJson.
 */
package com.lanrifen.model.zoloz.init

import org.json.JSONObject

data class ZolozInitialReq(
    var metaInfo: String? = null,
    var userId: String? = null,
    var docType: String? = null
) {
    fun toJson(): JSONObject {
        // A null value removes the key, so any unset field is omitted from the JSON.
        return JSONObject().apply {
            put("metaInfo", metaInfo)
            put("userId", userId)
            put("docType", docType)
        }
    }
}
