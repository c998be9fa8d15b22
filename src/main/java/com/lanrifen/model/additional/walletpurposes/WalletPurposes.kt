/*
 * Holds one wallet purpose (its purposeId, purposeEN and purposeTH) as a Parcelable that is built
 * from a JSON object.
 */
package com.lanrifen.model.additional.walletpurposes

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class WalletPurposes(
    val purposeId: Int,
    val purposeEN: String,
    val purposeTH: String
): Parcelable {
    companion object {
        /**
         * Each of the three keys must be present, since a missing one makes the org.json getter
         * throw JSONException. getInt also fails on a non-numeric purposeId.
         */
        fun fromJsonObject(jsonObject: JSONObject): WalletPurposes {
            val purposeId = jsonObject.getInt("purposeId")
            val purposeEN = jsonObject.getString("purposeEN")
            val purposeTH = jsonObject.getString("purposeTH")

            return WalletPurposes(
                purposeId = purposeId,
                purposeEN = purposeEN,
                purposeTH = purposeTH)
        }
    }
}
