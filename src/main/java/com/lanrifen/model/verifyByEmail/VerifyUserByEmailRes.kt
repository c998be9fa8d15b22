/*
 * Parses a JSON reply into a parcelable wrapper whose only content is a BaseResponse of code and
 * description.
 */
package com.lanrifen.model.verifyByEmail

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class VerifyUserByEmailRes(
    val baseResponse: BaseResponse
) : Parcelable{
    companion object {
        fun fromJsonObject(jsonObject: JSONObject):VerifyUserByEmailRes{
            // Both keys are required: getString throws JSONException when one is missing.
            val responseCode = jsonObject.getString("responseCode")
            val responseDescription = jsonObject.getString("responseDescription")
            val baseResponse = BaseResponse(responseCode,responseDescription)
            return VerifyUserByEmailRes(baseResponse)
        }
    }
}
