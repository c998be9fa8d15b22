/*
 * Parcelable consent record that converts to and from a JSON object with the same seven keys.
 * acceptFlag is mutable, so it can be changed after parsing and then written out again by toJson.
 */
package com.lanrifen.model.consent

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import org.json.JSONObject

@Parcelize
data class Consent (val consentId: Int,
                    val consentVersion: String,
                    val consentLink: String,
                    val consentType: String,
                    val functionCode: String,
                    val forceAcceptFlag: Boolean,
                    var acceptFlag: Boolean): Parcelable{

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("consentId", consentId)
            put("consentVersion", consentVersion)
            put("consentLink", consentLink)
            put("consentType", consentType)
            put("functionCode", functionCode)
            put("forceAcceptFlag", forceAcceptFlag)
            put("acceptFlag", acceptFlag)
        }
    }

    companion object {
        fun fromJsonObject(jsonObject: JSONObject): Consent {
            // The getInt, getString and getBoolean reads throw JSONException if a key is missing
            // or cannot be converted.
            val consentId = jsonObject.getInt("consentId")
            val consentVersion = jsonObject.getString("consentVersion")
            val consentLink = jsonObject.getString("consentLink")
            val consentType = jsonObject.getString("consentType")
            // functionCode is optional and becomes "" when absent.
            val functionCode = jsonObject.optString("functionCode")
            val forceAcceptFlag = jsonObject.getBoolean("forceAcceptFlag")
            // A consent with no "acceptFlag" key counts as not accepted.
            val acceptFlag = jsonObject.optBoolean("acceptFlag", false)
            return Consent(consentId, consentVersion, consentLink, consentType, functionCode, forceAcceptFlag, acceptFlag)
        }
    }
}
