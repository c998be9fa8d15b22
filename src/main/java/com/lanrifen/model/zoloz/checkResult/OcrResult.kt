/*
 * Wraps a flat JSON object of text fields as a Parcelable value that Android components can pass
 * to one another, such as in an Intent or a Bundle. The companion factory reads each property from
 * the JSON key with the same name. No validation or date parsing happens here, so every value
 * stays text.
 */
package com.lanrifen.model.zoloz.checkResult

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class OcrResult(
    val ID_NUMBER: String?,
    val EFIRST_NAME_FULL: String?,
    val EFIRST_NAME: String?,
    val ELAST_NAME: String?,
    val LAST_NAME: String?,
    val FIRST_NAME: String?,
    val FIRST_NAME_FULL: String?,
    val DATE_OF_EXPIRY: String?,
    val LASER_NUMBER: String?,
    val ADDRESS: String?,
    val TNAME: String?,
    val DATE_OF_BIRTH: String?,
    val DATE_OF_ISSUE: String?,
    val SEX: String?,
    val EXPIRY_DATE: String?,
    val COUNTRY_CODE: String?,
    val COUNTRY: String?
) : Parcelable {

    companion object {
        /**
         * A missing key yields "" because of the optString default, so objects built here never
         * carry null even though the types allow it. Numeric values come back as text, so 123
         * becomes "123".
         */
        fun fromJsonObject(jsonObject: JSONObject): OcrResult {
            // Named arguments tie each key to its property, so reordering constructor parameters
            // leaves this call correct.
            return OcrResult(
                ID_NUMBER = jsonObject.optString("ID_NUMBER", ""),
                EFIRST_NAME_FULL = jsonObject.optString("EFIRST_NAME_FULL", ""),
                EFIRST_NAME = jsonObject.optString("EFIRST_NAME", ""),
                ELAST_NAME = jsonObject.optString("ELAST_NAME", ""),
                LAST_NAME = jsonObject.optString("LAST_NAME", ""),
                FIRST_NAME = jsonObject.optString("FIRST_NAME", ""),
                FIRST_NAME_FULL = jsonObject.optString("FIRST_NAME_FULL", ""),
                DATE_OF_EXPIRY = jsonObject.optString("DATE_OF_EXPIRY", ""),
                LASER_NUMBER = jsonObject.optString("LASER_NUMBER", ""),
                ADDRESS = jsonObject.optString("ADDRESS", ""),
                TNAME = jsonObject.optString("TNAME", ""),
                DATE_OF_BIRTH = jsonObject.optString("DATE_OF_BIRTH", ""),
                DATE_OF_ISSUE = jsonObject.optString("DATE_OF_ISSUE", ""),
                SEX = jsonObject.optString("SEX", ""),
                EXPIRY_DATE = jsonObject.optString("EXPIRY_DATE", ""),
                COUNTRY_CODE = jsonObject.optString("COUNTRY_CODE", ""),
                COUNTRY = jsonObject.optString("COUNTRY", "")
            )
        }
    }
}
