/*
 * Parses a business-type list response. The top-level responseCode and responseDescription become
 * a BaseResponse, and each element of the businessTypes array is converted by
 * BusinessType.fromJsonObject. The result is Parcelable, so it can be passed between Android
 * components.
 */
package com.lanrifen.model.additional.businesstype

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class BusinessTypeRes(
    val baseResponse: BaseResponse,
    val businessType: List<BusinessType>
) : Parcelable {
    companion object {
        fun fromJsonObject(jsonObject: JSONObject): BusinessTypeRes {
            val responseCode = jsonObject.getString("responseCode")
            val responseDescription = jsonObject.getString("responseDescription")
            val baseResponse = BaseResponse(responseCode, responseDescription)

            val businessTypeJsonArray = jsonObject.getJSONArray("businessTypes")
            val businessType = mutableListOf<BusinessType>()
            // Keeps array order, and an empty array yields an empty list. A non-object element
            // makes getJSONObject throw.
            for (i in 0 until businessTypeJsonArray.length()) {
                val businessTypeJson = businessTypeJsonArray.getJSONObject(i)
                businessType.add(BusinessType.fromJsonObject(businessTypeJson))
            }

            return BusinessTypeRes(baseResponse, businessType)
        }
    }
}
