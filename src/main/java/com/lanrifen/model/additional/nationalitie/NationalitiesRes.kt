/*
 * Parses a nationality list response. responseCode and responseDescription form a BaseResponse,
 * and each object in the nationalites array becomes a Nationalities entry through
 * Nationalities.fromJsonObject. Any missing key or wrong element type throws JSONException out of
 * fromJsonObject.
 */
package com.lanrifen.model.additional.nationalitie

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class NationalitiesRes (
    val baseResponse: BaseResponse,
    val nationalites : List<Nationalities>
) : Parcelable{
    companion object{
        fun fromJsonObject(jsonObject: JSONObject):NationalitiesRes{
            val responseCode = jsonObject.getString("responseCode")
            val responseDescription = jsonObject.getString("responseDescription")
            val baseResponse = BaseResponse(responseCode,responseDescription)

            // The array key is spelled like the nationalites property. For example, an array of
            // two objects yields a two-item list in the same order.
            val nationalitesJsonArray = jsonObject.getJSONArray("nationalites")
            val nationalites = mutableListOf<Nationalities>()
            for (i in 0 until nationalitesJsonArray.length()) {
                val nationalityJson = nationalitesJsonArray.getJSONObject(i)
                nationalites.add(Nationalities.fromJsonObject(nationalityJson))
            }

            return NationalitiesRes(baseResponse,nationalites)
        }
    }
}
