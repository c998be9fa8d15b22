/*
 * Parses a sub-district-list response in the same shape as the province one. The code and
 * description become a BaseResponse, and each element of the subDistricts array becomes a
 * SubDistricts. The list is returned sorted by name inside a Parcelable SubDistrictsRes.
 */
package com.lanrifen.model.register.region.subDistricts

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class SubDistrictsRes(val baseResponse: BaseResponse,val subDistrictList : List<SubDistricts>) : Parcelable {
    companion object {
        fun fromJsonObject(jsonObject: JSONObject): SubDistrictsRes = jsonObject.run {
            val responseCode        = getString("responseCode")
            val responseDescription = getString("responseDescription")
            val baseResponse = BaseResponse(responseCode,responseDescription)
            // Throws JSONException if the subDistricts key is missing or its value is not an
            // array.
            val subDistrictListJsonArray = getJSONArray("subDistricts")
            val subDistrictList = mutableListOf<SubDistricts>()
            (0 until subDistrictListJsonArray.length()).forEach {
                val subDistrictJson = subDistrictListJsonArray.getJSONObject(it)
                val subDistricts = SubDistricts.fromJsonObject(subDistrictJson)
                subDistrictList.add(subDistricts)
            }
            // Orders by name with case-sensitive String comparison; for example "Bang" sorts
            // before "ban", and equal names keep their order from the response.
            val sortedSubDistrictList = subDistrictList.sortedBy { it.name }
            SubDistrictsRes(baseResponse,sortedSubDistrictList)
        }
    }
}
