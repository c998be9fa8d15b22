/*
 * Carries the province id sent in a district request, turned into a one-key JSON object.
 */
package com.lanrifen.model.register.region.districts

import org.json.JSONObject

data class DistrictsReq(
    var provinceId: Int? = null
) {

    fun toJson(): JSONObject {
        return JSONObject().apply {
            // org.json drops the key when the value is null, so a null provinceId gives an empty
            // object.
            put("provinceId", provinceId)
        }
    }
}
