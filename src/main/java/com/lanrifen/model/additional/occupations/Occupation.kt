/*
 * Holds one occupation (its id, name and nameTH) as a Parcelable, so it can be passed between
 * Android components, and builds it from a JSON object.
 */
package com.lanrifen.model.additional.occupations

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class Occupation(
    val id: Int,
    val name: String,
    val nameTH: String
): Parcelable {
    companion object {
        /**
         * Reads all three keys. The org.json getters throw JSONException when a key is missing, so
         * every field is required.
         */
        fun fromJsonObject(jsonObject: JSONObject): Occupation {
            val id = jsonObject.getInt("id")
            val name = jsonObject.getString("name")
            val nameTH = jsonObject.getString("nameTH")

            return Occupation(id, name, nameTH)
        }
    }
}
