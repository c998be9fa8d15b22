/*
 * Parses an email activation response into a parcelable wrapper around BaseResponse. Only the
 * response code and description are read from the JSON.
 */
package com.lanrifen.model.register.activeCustomer

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class ActiveByEmailRes(
    val baseResponse: BaseResponse
) : Parcelable {
    companion object {
        fun fromJsonObject(jsonObject: JSONObject): ActiveByEmailRes {
            // getString throws JSONException if either key is absent, so parsing fails rather than
            // yielding an empty BaseResponse.
            val responseCode = jsonObject.getString("responseCode")
            val responseDescription = jsonObject.getString("responseDescription")

            val baseResponse = BaseResponse(responseCode, responseDescription)

            return ActiveByEmailRes(baseResponse)
        }
    }
}
