/*
 * Holds one province's id, name and nameTH, built from a JSON object and made Parcelable so it can
 * be passed between Android components.
 */
package com.lanrifen.model.register.region.province

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class Province(val id:Int,val name:String,val nameTH:String) : Parcelable {
    companion object {
        /**
         * Throws JSONException if id, name or nameTH is missing or of an unconvertible type;
         * getInt also accepts numeric strings.
         */
        fun fromJsonObject(jsonObject: JSONObject): Province = jsonObject.run {
            val id      = getInt("id")
            val name    = getString("name")
            val nameTH  = getString("nameTH")
            Province(id,name,nameTH)
        }
    }
}
