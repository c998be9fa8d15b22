/*
 * Turns one JSON object into a Parcelable IdInfo record of a recognition result, a list of image
 * strings, OCR and spoof sub-results, and an optional error code. The companion parser reads each
 * field in turn and hands the nested objects to the OcrResult and SpoofResult parsers.
 */
package com.lanrifen.model.zoloz.checkResult

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

@Parcelize
data class IdInfo(
    val recognitionResult: String,
    val imageContent: List<String>,
    val ocrResult: OcrResult,
    val spoofResult: SpoofResult,
    val recognitionErrorCode: String? // Nullable if there's no error code
) : Parcelable {
    companion object {
        /**
         * The get calls throw JSONException when a key is missing, so one absent required field
         * fails the whole parse; only recognitionErrorCode may be missing or JSON null.
         */
        fun fromJsonObject(jsonObject: JSONObject): IdInfo {
            val recognitionResult = jsonObject.getString("recognitionResult")

            // Extract imageContent and map to a List<String>
            val imageContentJsonArray: JSONArray = jsonObject.getJSONArray("imageContent")
            val imageContent = mutableListOf<String>()
            // Copies the elements in array order, so an empty array gives an empty list.
            for (i in 0 until imageContentJsonArray.length()) {
                imageContent.add(imageContentJsonArray.getString(i))
            }

            // Extract ocrResult
            val ocrResultJson = jsonObject.getJSONObject("ocrResult")
            val ocrResult = OcrResult.fromJsonObject(ocrResultJson)

            // Extract spoofResult
            val spoofResultJson = jsonObject.getJSONObject("spoofResult")
            val spoofResult = SpoofResult.fromJsonObject(spoofResultJson)

            // Extract recognitionErrorCode (nullable)
            val recognitionErrorCode = if (jsonObject.isNull("recognitionErrorCode")) null else jsonObject.getString("recognitionErrorCode")

            return IdInfo(
                recognitionResult,
                imageContent,
                ocrResult,
                spoofResult,
                recognitionErrorCode
            )
        }
    }
}
