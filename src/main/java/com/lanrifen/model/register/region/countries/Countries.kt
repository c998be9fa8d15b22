/*
 * Holds one country as five strings, parcelable via @Parcelize, and maps it to and from a
 * JSONObject under the same key names, so toJson output parses back through fromJsonObject.
 */
package com.lanrifen.model.register.region.countries

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class Countries(

    val numeric: String,
    val codeA2: String,
    val codeA3: String,
    val name: String,
    val nameTH: String
) : Parcelable {

    companion object {
        /**
         * A missing key makes getString throw JSONException; no field gets a default.
         */
        fun fromJsonObject(jsonObject: JSONObject) =
            Countries(
                numeric = jsonObject.getString("numeric"),
                codeA2 = jsonObject.getString("codeA2"),
                codeA3 = jsonObject.getString("codeA3"),
                name = jsonObject.getString("name"),
                nameTH = jsonObject.getString("nameTH")
            )

    }

    fun toJson(): JSONObject = JSONObject().apply {
        this.put("numeric", numeric)
        this.put("codeA2", codeA2)
        this.put("codeA3", codeA3)
        this.put("name", name)
        this.put("nameTH", nameTH)
    }

}
