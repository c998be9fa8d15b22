/*
 * Parses a JSON reply into a parcelable wrapper holding a BaseResponse built from its code and
 * description.
 */
package com.lanrifen.model.register.setPasscode

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class SetPasscodeRes(
    val baseResponse: BaseResponse
) : Parcelable {
    companion object {
        fun fromJsonObject(jsonObject: JSONObject):SetPasscodeRes{
            // getString throws JSONException if either key is absent, so both fields must be
            // present.
            val responseCode = jsonObject.getString("responseCode")
            val responseDescription = jsonObject.getString("responseDescription")
            val baseResponse = BaseResponse(responseCode,responseDescription)
            return SetPasscodeRes(baseResponse)
        }
    }
}
