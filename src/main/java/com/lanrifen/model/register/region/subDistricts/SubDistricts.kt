/*
 * Holds one sub-district's id, name and nameTH, parsed from JSON and made Parcelable so it can be
 * passed between Android components.
 */
package com.lanrifen.model.register.region.subDistricts

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class SubDistricts (val id: Int,val name: String, val nameTH : String): Parcelable {
    companion object {
        /**
         * Throws JSONException if any of the three keys is missing or of an unconvertible type.
         */
        fun fromJsonObject(jsonObject: JSONObject): SubDistricts = jsonObject.run {
            val id = getInt("id")
            val name = getString("name")
            val nameTH  = getString("nameTH")
            SubDistricts(id,name,nameTH)
        }
    }
}
