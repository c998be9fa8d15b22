/*
 * Builds a Parcelable wallet purposes result from JSON. responseCode and responseDescription form
 * the BaseResponse, then every walletPurposes array entry is parsed with
 * WalletPurposes.fromJsonObject.
 */
package com.lanrifen.model.additional.walletpurposes

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.android.parcel.Parcelize
import org.json.JSONArray
import org.json.JSONObject

@Parcelize
data class WalletPurposesRes(
    val baseResponse: BaseResponse,
    val walletPurposes: List<WalletPurposes>
): Parcelable {
    companion object {
        fun fromJsonObject(jsonObject: JSONObject): WalletPurposesRes {
            // Both status keys are required, and either one missing throws before the list is
            // read.
            val responseCode: String = jsonObject.getString("responseCode")
            val responseDescription: String = jsonObject.getString("responseDescription")
            val baseResponse: BaseResponse = BaseResponse(
                responseCode = responseCode,
                responseDescription = responseDescription)
            // The array is required too, so a reply carrying only a status and no walletPurposes
            // fails to parse instead of giving an empty list.
            val walletPurposesJsonArray: JSONArray = jsonObject.getJSONArray("walletPurposes")
            val walletPurposes: MutableList<WalletPurposes> = mutableListOf()
            // Indices 0 until length visit each entry once. For example, a three-item array is
            // read at 0, 1 and 2, giving three purposes in the same order.
            for (i in 0 until walletPurposesJsonArray.length()) {
                val walletPurposesJson = walletPurposesJsonArray.getJSONObject(i)
                val walletPurpose = WalletPurposes.fromJsonObject(walletPurposesJson)
                walletPurposes.add(walletPurpose)
            }

            return WalletPurposesRes(
                baseResponse = baseResponse,
                walletPurposes = walletPurposes)
        }
    }
}
