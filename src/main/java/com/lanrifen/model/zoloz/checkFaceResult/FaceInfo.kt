/*
 * Holds one face result (the image content, whether a face attack was flagged, and a quality
 * score), read from JSON and made Parcelable so it can be passed between Android components.
 */
package com.lanrifen.model.zoloz.checkFaceResult

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class FaceInfo(
    val imageContent: String,
    val faceAttack: Boolean,
    val quality: Double?
) : Parcelable {
    companion object {
        fun fromJsonObject(jsonObject: JSONObject): FaceInfo {
            val imageContent = jsonObject.getString("imageContent")
            val faceAttack = jsonObject.getBoolean("faceAttack")
            val quality = jsonObject.getDouble("quality")

            return FaceInfo(imageContent, faceAttack, quality)
        }
    }
}
