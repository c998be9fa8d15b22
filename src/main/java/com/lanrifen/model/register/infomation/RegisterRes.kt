/*
 * Carries the outcome of a registration call: the shared BaseResponse plus customer and wallet
 * ids, eKyc, cdd and dip-chip result codes, two face-comparison similarity values and a masked
 * PAN. fromJsonObject turns a server JSON object into this parcelable model, and toJson writes it
 * back under the same keys, so both methods must change together when a field or key name changes.
 */
package com.lanrifen.model.register.infomation

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class RegisterRes(
    val baseResponse: BaseResponse,
    var customerId: Int? = null,
    var walletId: String? = null,
    var eKycResult: Int? = null,
    var cddResult: Int? = null,
    var dipChipStatus: Int? = null,
    var faceComparisonActualSimilarity: Double? = null,
    var faceComparisonExpectedSilimilarity: Double? = null,
    var maskedPan: String? = null

): Parcelable {
    /**
     * A null field is left out of the output, since org.json's put drops the key for a null value;
     * fields filled by fromJsonObject are 0 or "" instead of null, so they are written.
     */
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("responseCode", baseResponse.responseCode)
        jsonObject.put("responseDescription", baseResponse.responseDescription)
        jsonObject.put("customerId", customerId)
        jsonObject.put("walletId", walletId)
        jsonObject.put("eKycResult", eKycResult)
        jsonObject.put("cddResult", cddResult)
        jsonObject.put("dipChipStatus", dipChipStatus)
        jsonObject.put("faceComparisonActualSimilarity", faceComparisonActualSimilarity)
        jsonObject.put("faceComparisonExpectedSilimilarity", faceComparisonExpectedSilimilarity)
        jsonObject.put("maskedPan", maskedPan)
        return jsonObject
    }

    companion object {
        fun fromJsonObject(jsonObject: JSONObject): RegisterRes {
            // Only these two keys are required: getString throws JSONException when either is
            // absent, while every other field below falls back to a default.
            val responseCode = jsonObject.getString("responseCode")
            val responseDescription = jsonObject.getString("responseDescription")

            val baseResponse = BaseResponse(responseCode, responseDescription)

            // A missing int becomes 0 and a missing string becomes "", so a parsed response cannot
            // tell those absent fields from zero or empty ones. A missing double becomes null, since
            // NaN cannot be put back into JSON by toJson.
            val customerId = jsonObject.optInt("customerId")
            val walletId = jsonObject.optString("walletId")
            val eKycResult = jsonObject.optInt("eKycResult")
            val cddResult = jsonObject.optInt("cddResult")
            val dipChipStatus = jsonObject.optInt("dipChipStatus")
            val faceComparisonActualSimilarity = jsonObject.optDouble("faceComparisonActualSimilarity").takeUnless { it.isNaN() }
            val faceComparisonExpectedSilimilarity = jsonObject.optDouble("faceComparisonExpectedSilimilarity").takeUnless { it.isNaN() }
            val maskedPan = jsonObject.optString("maskedPan")

            // Arguments are positional in constructor order, so reordering the properties could
            // silently swap same-typed values such as the four ints.
            return RegisterRes(baseResponse, customerId, walletId, eKycResult, cddResult, dipChipStatus, faceComparisonActualSimilarity, faceComparisonExpectedSilimilarity, maskedPan)
        }

    }
}
