/*
 * Parcelable response that holds either a data string or a response code with a description, never
 * both after parsing. fromJsonObject chooses the case by whether "data" is present. toJson writes
 * the fields back, using "" for a null code or description.
 */
package com.lanrifen.model.base

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

@Parcelize
data class BaseEncrytDataResponse(val responseCode: String?=null,
                                  val responseDescription: String?=null,
                                  val data: String?=null): Parcelable {

    fun toJson(): JSONObject{
        val json = JSONObject()
           // data is written only when it is non-null, so a code-only response round-trips without
           // a "data" key.
           data?.let { json.put("data", it) }
           json.put("responseCode", responseCode ?: "")
           json.put("responseDescription", responseDescription ?: "")
        return json
    }

   companion object{

       fun fromJsonObject(jsonObject: JSONObject): BaseEncrytDataResponse {
           // With {"data":"x","responseCode":"00"}, the data branch wins: the result has data "x"
           // and a null responseCode.
           return if(jsonObject.has("data")){
               BaseEncrytDataResponse(data = jsonObject.getString("data"))
           }else{
               BaseEncrytDataResponse(responseCode = jsonObject.optString("responseCode", ""),
                   responseDescription = jsonObject.optString("responseDescription", ""))
           }
       }
   }
}
