/*
 * Holds five string check outcomes read from same-named JSON keys, and is Parcelable so instances
 * can travel between Android components in a Bundle or Intent.
 */
package com.lanrifen.model.zoloz.checkResult

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class SpoofResult(
    val TAMPER_CHECK: String,
    val MATERIAL_CHECK: String,
    val SCREEN_RECAPTURE_CHECK: String,
    val SECURITY_FEATURE_CHECK: String,
    val INFORMATION_CHECK: String
) : Parcelable {
    companion object {
        /**
         * getString throws JSONException when any of the five keys is missing, so one absent key
         * fails the whole parse instead of giving a default.
         */
        fun fromJsonObject(jsonObject: JSONObject): SpoofResult {
            return SpoofResult(
                TAMPER_CHECK = jsonObject.getString("TAMPER_CHECK"),
                MATERIAL_CHECK = jsonObject.getString("MATERIAL_CHECK"),
                SCREEN_RECAPTURE_CHECK = jsonObject.getString("SCREEN_RECAPTURE_CHECK"),
                SECURITY_FEATURE_CHECK = jsonObject.getString("SECURITY_FEATURE_CHECK"),
                INFORMATION_CHECK = jsonObject.getString("INFORMATION_CHECK")
            )
        }
    }
}
