/*
 * Holds one district as a Parcelable value and builds it from a JSON object carrying id, name and
 * nameTH.
 */
package com.lanrifen.model.register.region.districts

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class Districts(
    val id: Int,
    val name: String,
    val nameTH: String
) : Parcelable {

    companion object {

        /**
         * Any of the three keys missing or of the wrong type throws JSONException.
         */
        fun fromJsonObject(jsonObject: JSONObject): Districts {
            val id = jsonObject.getInt("id")
            val name = jsonObject.getString("name")
            val nameTH = jsonObject.getString("nameTH")
            return Districts(id, name, nameTH)
        }
    }
}
