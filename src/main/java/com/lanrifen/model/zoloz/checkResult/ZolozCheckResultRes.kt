/*
 * Turns a response JSON into a Parcelable result that combines a BaseResponse built from
 * responseCode and responseDescription, an optional error text and an IdInfo built by IdInfo's own
 * factory.
 */
package com.lanrifen.model.zoloz.checkResult

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class ZolozCheckResultRes(
    val baseResponse: BaseResponse,
    val zolozErrorDescription: String?,
    val idInfo: IdInfo
) : Parcelable {

    companion object {
        /**
         * Only zolozErrorDescription may be absent or JSON null (isNull covers both); any other
         * missing key throws JSONException.
         */
        fun fromJsonObject(jsonObject: JSONObject): ZolozCheckResultRes {
            return ZolozCheckResultRes(
                baseResponse = BaseResponse(
                    jsonObject.getString("responseCode"),
                    jsonObject.getString("responseDescription")
                ),
                zolozErrorDescription = if (jsonObject.isNull("zolozErrorDescription")) null else jsonObject.getString("zolozErrorDescription"),
                idInfo = IdInfo.fromJsonObject(jsonObject.getJSONObject("idInfo")),
            )
        }
    }
}
