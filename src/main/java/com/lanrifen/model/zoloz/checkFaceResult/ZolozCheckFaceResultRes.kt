/*
 * Parses a face result check response into a base status, an optional error text and the face
 * details. It hands the nested face object to FaceInfo.fromJsonObject, and the result is
 * Parcelable.
 */
package com.lanrifen.model.zoloz.checkFaceResult

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class ZolozCheckFaceResultRes(
    val baseResponse: BaseResponse,
    val zolozErrorDescription: String?,
    val faceInfo: FaceInfo) : Parcelable {

    companion object {
        fun fromJsonObject(jsonObject: JSONObject): ZolozCheckFaceResultRes {
            val responseCode = jsonObject.getString("responseCode")
            val responseDescription = jsonObject.getString("responseDescription")
            val baseResponse = BaseResponse(responseCode, responseDescription)

            // isNull is true both for an absent key and for a JSON null, so either case becomes
            // Kotlin null.
            val zolozErrorDescription = if (jsonObject.isNull("zolozErrorDescription")) null else jsonObject.getString("zolozErrorDescription")

            // The key is capitalized here. A missing or non-object value throws JSONException.
            val faceInfoJson = jsonObject.getJSONObject("FaceInfo")
            val faceInfo = FaceInfo.fromJsonObject(faceInfoJson)

            return ZolozCheckFaceResultRes(baseResponse, zolozErrorDescription, faceInfo)
        }
    }
}
