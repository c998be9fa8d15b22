/*
 * Parcelable business type with an id and English and Thai labels, built from one JSON object by
 * the companion parser.
 */
package com.lanrifen.model.additional.businesstype

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class BusinessType(
    val businessTypeId: Int,
    val businessTypeEN: String,
    val businessTypeTH: String
) : Parcelable {
    companion object {
        /**
         * All three keys are required, and a missing or unconvertible value makes org.json throw
         * JSONException to the caller.
         */
        fun fromJsonObject(jsonObject: JSONObject): BusinessType {
            val businessTypeId = jsonObject.getInt("businessTypeId")
            val businessTypeEN = jsonObject.getString("businessTypeEN")
            val businessTypeTH = jsonObject.getString("businessTypeTH")

            return BusinessType(businessTypeId, businessTypeEN, businessTypeTH)
        }
    }
}
