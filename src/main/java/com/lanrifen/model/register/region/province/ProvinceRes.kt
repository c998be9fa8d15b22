/*
 * Parses a province-list response. The response code and description go into a BaseResponse, each
 * element of the provinces array becomes a Province, and the result is a Parcelable ProvinceRes
 * holding the provinces sorted by name.
 */
package com.lanrifen.model.register.region.province

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class ProvinceRes(val baseResponse: BaseResponse,val provinceList : List<Province>) : Parcelable {
    companion object {
        fun fromJsonObject(jsonObject: JSONObject): ProvinceRes = jsonObject.run {
            val responseCode        = getString("responseCode")
            val responseDescription = getString("responseDescription")
            val baseResponse        = BaseResponse(responseCode,responseDescription)
            val provinceListJSONArray = getJSONArray("provinces")
            val provinceList = mutableListOf<Province>()
            (0 until provinceListJSONArray.length()).forEach {
                val provinceJSON = provinceListJSONArray.getJSONObject(it)
                val province = Province.fromJsonObject(provinceJSON)
                provinceList.add(province)
            }
            // Sorts by name, not nameTH, with case-sensitive String order, so "Zeta" comes before
            // "alpha"; equal names keep their array order.
            val sortedProvinceList = provinceList.sortedBy { it.name }
            ProvinceRes(baseResponse, sortedProvinceList)
        }
    }
}
