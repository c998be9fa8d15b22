/*
 * Holds one mailing address in mutable nullable fields. toJson turns it into a JSONObject and
 * fromJsonObject turns one back, and it can pass between Android components as a Parcelable. Both
 * conversions use the same fourteen keys, each named after its property.
 */
package com.lanrifen.model.obj.address

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

/**
 * Parcelize generates the parcel write and read code from the constructor properties, so a new
 * property must go in the constructor to be carried.
 */
@Parcelize
data class MailingObj(
    var address1: String? = null,
    var address2: String? = null,
    var countryName: String? = null,
    var countryId: String? = null,
    var country: String? = null,
    var stateId: Int? = null,       var state: String? = null,
    var districtId: Int? = null,    var district: String? = null,
    var subDistrictId: Int? = null, var subDistrict: String? = null,
    var postalCode : String? = null,
    var addressDefine1 : String? = null,
    var addressDefine2 : String? = null
) : Parcelable {

    fun toJson(): JSONObject {
        val json = JSONObject()
        // A null value makes put remove the key, so null properties are left out of the output
        // rather than stored as JSON null.
        json.put("address1", address1)
        json.put("address2", address2)
        json.put("countryName", countryName)
        json.put("countryId", countryId)
        json.put("country", country)
        json.put("stateId", stateId)
        json.put("state", state)
        json.put("districtId", districtId)
        json.put("district", district)
        json.put("subDistrictId", subDistrictId)
        json.put("subDistrict", subDistrict)
        json.put("postalCode", postalCode)
        json.put("addressDefine1", addressDefine1)
        json.put("addressDefine2", addressDefine2)
        return json
    }

    companion object {
        fun fromJsonObject(jsonObject: JSONObject): MailingObj {
            // optString returns an empty string for an absent key, so a null text property comes
            // back as "" after a round trip.
            val address1 = jsonObject.optString("address1")
            val address2 = jsonObject.optString("address2")
            val countryName = jsonObject.optString("countryName")
            val countryId = jsonObject.optString("countryId")
            val country = jsonObject.optString("country")
            // optInt gives 0 for an absent or non-numeric value, so a missing stateId becomes 0
            // rather than null, while a numeric string such as "5" gives 5.
            val stateId = jsonObject.optInt("stateId")
            val state = jsonObject.optString("state")
            val districtId = jsonObject.optInt("districtId")
            val district = jsonObject.optString("district")
            val subDistrictId = jsonObject.optInt("subDistrictId")
            val subDistrict = jsonObject.optString("subDistrict")
            val postalCode = jsonObject.optString("postalCode")
            val addressDefine1 = jsonObject.optString("addressDefine1")
            val addressDefine2 = jsonObject.optString("addressDefine2")

            // Arguments are positional and must follow the constructor order, where each id comes
            // before its name.
            return MailingObj(address1,address2,countryName,countryId,country,stateId,state,districtId,district,subDistrictId,subDistrict,postalCode,addressDefine1,addressDefine2)
        }
    }
}
