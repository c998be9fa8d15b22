/*
 * Holds a postal address as a parcelable data class and converts it to and from org.json objects
 * under keys equal to the property names. toJson and fromJsonObject use the same fourteen keys, so
 * output from one can be read by the other, though null properties come back as empty strings or
 * zeros.
 */
package com.lanrifen.model.obj.address

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

/**
 * Parcelize generates the Parcelable writing and reading for every constructor property, so adding
 * a property here also adds it to the parcel.
 */
@Parcelize
data class AddressObj(
    var address1: String? = null,
    var address2: String? = null,
    var countryId: String? = null,
    var countryName: String? = null,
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

    /**
     * put with a null value removes the key instead of storing JSON null, so every unset property
     * is simply absent from the output.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("address1", address1)
        put("address2", address2)
        put("countryId", countryId)
        put("countryName", countryName)
        put("country", country)
        put("stateId", stateId)
        put("state", state)
        put("districtId", districtId)
        put("district", district)
        put("subDistrictId", subDistrictId)
        put("subDistrict", subDistrict)
        put("postalCode", postalCode)
        put("addressDefine1", addressDefine1)
        put("addressDefine2", addressDefine2)
    }

    companion object {

        /**
         * Missing keys fall back to defaults rather than null: optString gives an empty string and
         * optInt gives 0. For example, stateId null written by toJson reads back as 0, and
         * address2 null reads back as an empty string. A non-numeric id value also reads as 0.
         */
        fun fromJsonObject(jsonObject: JSONObject): AddressObj {
            val address1 = jsonObject.optString("address1")
            val address2 = jsonObject.optString("address2")
            val countryId = jsonObject.optString("countryId")
            val countryName = jsonObject.optString("countryName")
            val country = jsonObject.optString("country")
            val stateId = jsonObject.optInt("stateId")
            val state = jsonObject.optString("state")
            val districtId = jsonObject.optInt("districtId")
            val district = jsonObject.optString("district")
            val subDistrictId = jsonObject.optInt("subDistrictId")
            val subDistrict = jsonObject.optString("subDistrict")
            val postalCode = jsonObject.optString("postalCode")
            val addressDefine1 = jsonObject.optString("addressDefine1")
            val addressDefine2 = jsonObject.optString("addressDefine2")
            return AddressObj(
                address1, address2, countryId, countryName, country,
                stateId, state, districtId, district,
                subDistrictId, subDistrict, postalCode, addressDefine1,
                addressDefine2
            )
        }
    }
}
