/*
 * Parcelable nationality with a code and English and Thai names, converted to and from JSON using
 * the same three keys.
 */
package com.lanrifen.model.additional.nationalitie

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class Nationalities(
    val code: String,
    val nameEN: String,
    val nameTH: String
) :Parcelable {
    /**
     * Writes the same keys that fromJsonObject reads, so its output parses back into an equal
     * instance.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("code", code)
        json.put("nameEN", nameEN)
        json.put("nameTH", nameTH)
        return json
    }
    companion object{
        fun fromJsonObject(jsonObject: JSONObject):Nationalities{
            val code = jsonObject.getString("code")
            val nameEN = jsonObject.getString("nameEN")
            val nameTH = jsonObject.getString("nameTH")

            return Nationalities(code,nameEN,nameTH)
        }
    }
}
