/*
 * Parcelable code and description pair with JSON conversion in both directions. fromJsonObject
 * uses getString, so a missing key throws JSONException.
 */
package com.lanrifen.model.base

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

@Parcelize
data class BaseResponse(var responseCode: String,
                        var responseDescription: String): Parcelable {

    /**
     * Description comes first, then the code: "Success" and "00" give "Success 00".
     */
    val responseMessage: String
        get() = "$responseDescription $responseCode"

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("responseCode", responseCode)
            put("responseDescription", responseDescription)
        }
    }

    companion object{
        fun fromJsonObject(jsonObject: JSONObject): BaseResponse{
            return BaseResponse(
                jsonObject.getString("responseCode"),
                jsonObject.getString("responseDescription")
            )
        }
    }
}
