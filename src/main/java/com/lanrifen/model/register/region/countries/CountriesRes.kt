/*
 * Turns a response JSONObject into a parcelable CountriesRes: responseCode and responseDescription
 * form a BaseResponse, and every countries element is parsed by Countries.fromJsonObject, then
 * sorted by name.
 */
package com.lanrifen.model.register.region.countries

import android.os.Parcelable
import com.lanrifen.model.base.BaseResponse
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class CountriesRes(

    val baseResponse: BaseResponse,
    val countriesList: List<Countries>
) : Parcelable {

    companion object {
        fun fromJsonObject(jsonObject: JSONObject): CountriesRes {

            val responseCode = jsonObject.getString("responseCode")
            val responseDescription = jsonObject.getString("responseDescription")

            val baseResponse = BaseResponse(
                responseCode = responseCode,
                responseDescription = responseDescription,
            )

            // The countries array is required, else JSONException; an empty array gives an empty
            // list.
            val countriesJsonArray = jsonObject.getJSONArray("countries")

            val countriesList = arrayListOf<Countries>()
            countriesJsonArray.let {
                for (i in 0 until it.length()) {
                    val countriesJson: JSONObject = it.getJSONObject(i)
                    val countries = Countries.fromJsonObject(countriesJson)
                    countriesList.add(countries)
                }
            }

            // sortedBy is stable and uses String ordering on name, so uppercase sorts before
            // lowercase and equal names keep array order.
            val sortedCountriesList = countriesList.sortedBy {
                it.name
            }

            return CountriesRes(
                baseResponse = baseResponse,
                countriesList = sortedCountriesList
            )
        }
    }
}
