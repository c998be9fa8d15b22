/*
 * Holds a workplace address (street lines, country, state, district and sub-district names and
 * ids, postal code) and converts it to and from an org.json object. Both directions use the same
 * fourteen key names as the properties. @Parcelize generates the Parcelable code, so the object
 * can travel in a Bundle or Intent.
 */
package com.lanrifen.model.obj.address

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class WorkplaceObj(
    var address1: String? = null,
    var address2: String? = null,
    var countryName: String? = null,
    var countryId: String? = null,
    var country: String? = null,
    var stateId: Int? = null,
    var state: String? = null,
    var districtId: Int? = null,
    var district: String? = null,
    var subDistrictId: Int? = null,
    var subDistrict: String? = null,
    var postalCode: String? = null,
    var addressDefine1: String? = null,
    var addressDefine2: String? = null
) : Parcelable {

    companion object {
        /**
         * Each property is read with an opt call, so the result holds no nulls. A missing string
         * key becomes "" and a missing or non-numeric int becomes 0, so an absent value cannot be
         * told apart from an empty or zero one.
         */
        fun fromJsonObject(jsonObject: JSONObject): WorkplaceObj {
            val address1: String? = jsonObject.optString("address1")
            val address2: String? = jsonObject.optString("address2")
            val countryName: String? = jsonObject.optString("countryName")
            val countryId: String? = jsonObject.optString("countryId")
            val country: String? = jsonObject.optString("country")
            // optInt also converts numeric strings, so "12" gives 12, while "abc" gives 0.
            val stateId: Int? = jsonObject.optInt("stateId")
            val state: String? = jsonObject.optString("state")
            val districtId: Int? = jsonObject.optInt("districtId")
            val district: String? = jsonObject.optString("district")
            val subDistrictId: Int? = jsonObject.optInt("subDistrictId")
            val subDistrict: String? = jsonObject.optString("subDistrict")
            val postalCode: String? = jsonObject.optString("postalCode")
            val addressDefine1: String? = jsonObject.optString("addressDefine1")
            val addressDefine2: String? = jsonObject.optString("addressDefine2")
            // Arguments are passed by position, so their order must match the constructor's. Most
            // are Strings, and a swap would still compile but put values in the wrong fields.
            return WorkplaceObj(
                address1,
                address2,
                countryName,
                countryId,
                country,
                stateId,
                state,
                districtId,
                district,
                subDistrictId,
                subDistrict,
                postalCode,
                addressDefine1,
                addressDefine2
            )
        }
    }

    /**
     * put with a null value leaves the key out rather than writing JSON null. An object parsed
     * from {} holds "" and 0 instead of nulls, so its toJson output has all fourteen keys.
     */
    fun toJson(): JSONObject {
        val obj = JSONObject()
        obj.put("address1", address1)
        obj.put("address2", address2)
        obj.put("countryName", countryName)
        obj.put("countryId", countryId)
        obj.put("country", country)
        // A nullable Int goes through put(String, Object), so a non-null value is stored as a
        // boxed Integer and a null one is left out.
        obj.put("stateId", stateId)
        obj.put("state", state)
        obj.put("districtId", districtId)
        obj.put("district", district)
        obj.put("subDistrictId", subDistrictId)
        obj.put("subDistrict", subDistrict)
        obj.put("postalCode", postalCode)
        obj.put("addressDefine1", addressDefine1)
        obj.put("addressDefine2", addressDefine2)
        return obj
    }
}
