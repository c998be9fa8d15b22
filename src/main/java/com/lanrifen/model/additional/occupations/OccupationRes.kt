/*
 * Turns an occupations response JSON into a Parcelable result. The top-level responseCode and
 * responseDescription become a BaseResponse, then each element of the occupations array is parsed
 * through Occupation.fromJsonObject, keeping array order.
 */
package com.lanrifen.model.additional.occupations

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.android.parcel.Parcelize
import org.json.JSONArray
import org.json.JSONObject

@Parcelize
data class OccupationRes(
    val baseResponse: BaseResponse,
    val occupations: List<Occupation>
): Parcelable {
    companion object {
        fun fromJsonObject(jsonObject: JSONObject): OccupationRes {
            val responseCode: String = jsonObject.getString("responseCode")
            val responseDescription: String = jsonObject.getString("responseDescription")
            val baseResponse: BaseResponse = BaseResponse(
                responseCode = responseCode,
                responseDescription = responseDescription)
            // A missing occupations array throws even when the response code reports an error, so
            // the caller gets no BaseResponse then. An empty array yields an empty list.
            val occupationsJsonArray: JSONArray = jsonObject.getJSONArray("occupations")
            val occupations: MutableList<Occupation> = mutableListOf()
            // Any element that is not an object makes getJSONObject throw, which aborts the whole
            // parse.
            for (i in 0 until occupationsJsonArray.length()) {
                val occupationJson = occupationsJsonArray.getJSONObject(i)
                val occupation = Occupation.fromJsonObject(occupationJson)
                occupations.add(occupation)
            }

            return OccupationRes(
                baseResponse = baseResponse,
                occupations = occupations)
        }
    }
}
