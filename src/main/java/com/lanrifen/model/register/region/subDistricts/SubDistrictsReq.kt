/*
 * Builds the JSON request body that names which district's sub-districts to fetch.
 */
package com.lanrifen.model.register.region.subDistricts

import org.json.JSONObject

data class SubDistrictsReq(var districtId: Int? = null)  {
    fun toJson() : JSONObject = JSONObject().apply {
        // org.json drops a key whose value is null, so a null districtId produces {}.
        put("districtId",districtId)
    }
}
