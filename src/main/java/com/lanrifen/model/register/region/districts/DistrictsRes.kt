/*
 * Parses a district-list response into a BaseResponse built from responseCode and
 * responseDescription, plus the district entries ordered by name. Each element of the districts
 * array goes through Districts.fromJsonObject, so a missing key anywhere throws JSONException.
 */
package com.lanrifen.model.register.region.districts

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class DistrictsRes(
    val baseResponse: BaseResponse,
    val districtList: List<Districts>
) : Parcelable {

    companion object {

        fun fromJsonObject(jsonObject: JSONObject): DistrictsRes {
            val responseCode = jsonObject.getString("responseCode")
            val responseDescription = jsonObject.getString("responseDescription")

            val baseResponse = BaseResponse(responseCode, responseDescription)

            val districtJsonArray = jsonObject.getJSONArray("districts")
            val districtList = mutableListOf<Districts>()
            for (i in 0 until districtJsonArray.length()) {
                val districtJson = districtJsonArray.getJSONObject(i)
                val district = Districts.fromJsonObject(districtJson)
                districtList.add(district)
            }

            // sortedBy compares names as plain Strings and is stable: "Bang Na" precedes "Bang
            // Rak", capitals precede lowercase, and equal names keep array order.
            val sortedDistrictList = districtList.sortedBy { it.name }

            return DistrictsRes(
                baseResponse = baseResponse,
                districtList = sortedDistrictList
            )
        }
    }
}
