/*
 * Builds a parcelable consent response from a JSON object. The top-level responseCode and
 * responseDescription become a BaseResponse, and each element of the consentList array is turned
 * into a Consent by Consent.fromJsonObject, keeping array order.
 */
package com.lanrifen.model.consent

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class ConsentRes(
    val baseResponse: BaseResponse,
    val consentList: MutableList<Consent>
) : Parcelable {
    companion object {
        fun fromJsonObject(jsonObject: JSONObject): ConsentRes {
            // getString and getJSONArray throw JSONException when a key is missing, so an
            // incomplete response fails instead of getting defaults. An empty consentList array
            // gives an empty list.
            val responseCode = jsonObject.getString("responseCode")
            val responseDescription = jsonObject.getString("responseDescription")
            val baseResponse = BaseResponse(responseCode, responseDescription)

            val consentListJsonArray = jsonObject.getJSONArray("consentList")
            val consentList = ArrayList<Consent>()

            for (i in 0 until consentListJsonArray.length()) {
                val consentJson = consentListJsonArray.getJSONObject(i)
                val consent = Consent.fromJsonObject(consentJson)
                consentList.add(consent)
            }

            return ConsentRes(baseResponse, consentList)
        }
    }
}
