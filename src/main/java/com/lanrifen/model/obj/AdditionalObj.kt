/*
 * Holds an id with English and Thai names, so genders, occupations, business types, wallet
 * purposes, provinces, districts and sub-districts can all be handled in one shape. Lists of those
 * source types are mapped into it field by field. Single items go to and from JSON through
 * fromJsonObject and toJson, which use the same three keys.
 */
package com.lanrifen.model.obj

import android.os.Parcelable
import com.lanrifen.model.additional.businesstype.BusinessType
import com.lanrifen.model.additional.occupations.Occupation
import com.lanrifen.model.additional.walletpurposes.WalletPurposes
import com.lanrifen.model.register.region.districts.Districts
import com.lanrifen.model.register.region.province.Province
import com.lanrifen.model.register.region.subDistricts.SubDistricts
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class AdditionalObj(
    var id: Int? = null,
    var nameEN: String? = null,
    var nameTH: String? = null,
): Parcelable {

    companion object {
        /**
         * All three keys are required even though the properties are nullable, because getInt and
         * getString throw JSONException when a key is absent.
         */
        fun fromJsonObject(jsonObject: JSONObject): AdditionalObj {
            val id  = jsonObject.getInt("id")
            val nameEN = jsonObject.getString("nameEN")
            val nameTH = jsonObject.getString("nameTH")

            return AdditionalObj(id, nameEN, nameTH)
        }
    }

    /**
     * With org.json, put with a null value removes the key, so a null field is left out of the
     * output rather than written as null.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("id", id)
        json.put("nameEN", nameEN)
        json.put("nameTH", nameTH)
        return json
    }

    /**
     * The setFrom methods ignore this instance's own fields and return a new list with one entry
     * per input item, in input order. For example, GenderObj(1, "Male", ...) becomes
     * AdditionalObj(1, "Male", ...).
     */
    fun setFromGender(genders: List<GenderObj>): List<AdditionalObj> {
        return genders.map { gender ->
            AdditionalObj(gender.id, gender.name, gender.nameTH)
        }
    }

    fun setFromOccupation(occupations: List<Occupation>): List<AdditionalObj> {
        return occupations.map { occupation ->
            AdditionalObj(occupation.id, occupation.name, occupation.nameTH)
        }
    }

    fun setFromBusinessType(businessTypes: List<BusinessType>): List<AdditionalObj> {
        return businessTypes.map { businessType ->
            AdditionalObj(businessType.businessTypeId, businessType.businessTypeEN, businessType.businessTypeTH)
        }
    }

    fun setFromWalletPurposes(walletPurposes: List<WalletPurposes>): List<AdditionalObj> {
        return walletPurposes.map { walletPurpose ->
            AdditionalObj(walletPurpose.purposeId, walletPurpose.purposeEN, walletPurpose.purposeTH)
        }
    }

    fun setFromProvinces(provinces: List<Province>): List<AdditionalObj> {
        return provinces.map { province ->
            AdditionalObj(province.id, province.name, province.nameTH)
        }
    }

    fun setFromDistricts(districts: List<Districts>): List<AdditionalObj> {
        return districts.map { district ->
            AdditionalObj(district.id, district.name, district.nameTH)
        }
    }

    fun setFromSubDistricts(subDistricts: List<SubDistricts>): List<AdditionalObj> {
        return subDistricts.map { subDistrict ->
            AdditionalObj(subDistrict.id, subDistrict.name, subDistrict.nameTH)
        }
    }
}
