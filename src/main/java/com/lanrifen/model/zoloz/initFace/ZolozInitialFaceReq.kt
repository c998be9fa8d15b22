/*
 * Like ZolozInitialReq but without docType: toJson writes metaInfo and userId, omitting either if
 * null.
 */
package com.lanrifen.model.zoloz.initFace

import org.json.JSONObject

data class ZolozInitialFaceReq(
        var metaInfo: String? = null,
        var userId: String? = null
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("metaInfo", metaInfo)
            put("userId", userId)
        }
    }
}
