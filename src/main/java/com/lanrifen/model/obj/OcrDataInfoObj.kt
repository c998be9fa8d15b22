/*
 * Holds text fields read from an identity document scan, plus base64 image strings.
 * setFromOcrResult fills the text fields from an OcrResult, and toJson writes all fields to a
 * JSONObject, so toJson shows whatever has been set up to that point.
 */
package com.lanrifen.model.obj

import com.lanrifen.model.zoloz.checkResult.OcrResult
import org.json.JSONObject

/**
 * All properties are mutable and nullable, so an instance can start empty and be filled in stages,
 * such as images first and OCR text later.
 */
data class OcrDataInfoObj (
    var base64FrontImage: String? = null,
    var base64PersonalImage: String? = null,
    var base64BackImage: String? = null,
    var base64PassportImage: String? = null,

    var id: String? = null,
    var laserID: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var engFirstName: String? = null,
    var engLastName: String? = null,
    var faceVerificationCode: String? = null,
    var dateOfBirth: String? = null,
    var dateOfExpire: String? = null,
    var expireDate: String? = null,
    var dateOfIssue: String? = null,
    var passportNumber: String? = null,
    var country: String? = null,
    var countryCode: String? = null,
    var sex: String? = null,

    var lineOne: String? = null,
    var lineTwo: String? = null
){

    /**
     * A null property is left out of the result, because JSONObject.put with a null value removes
     * the key rather than storing a JSON null.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("base64FrontImage", this.base64FrontImage)
        json.put("base64PersonalImage", this.base64PersonalImage)
        json.put("base64BackImage", this.base64BackImage)
        json.put("base64PassportImage", this.base64PassportImage)
        // The id and name properties are written under keys that differ from their property names.
        json.put("thaiID", this.id)
        json.put("laserID", this.laserID)
        json.put("thaiFirstName", this.firstName)
        json.put("thaiLastName", this.lastName)
        json.put("engFirstName", this.engFirstName)
        json.put("engLastName", this.engLastName)
        json.put("faceVerificationCode", this.faceVerificationCode)
        json.put("dateOfBirth", this.dateOfBirth)
        json.put("dateOfExpire", this.dateOfExpire)
        json.put("expireDate", this.expireDate)
        json.put("dateOfIssue", this.dateOfIssue)
        json.put("passportNumber", this.passportNumber)
        json.put("country", this.country)
        json.put("countryCode", this.countryCode)
        json.put("sex", this.sex)
        json.put("lineOne", this.lineOne)
        json.put("lineTwo", this.lineTwo)
        return json
    }

    /**
     * A null ocrResult sets all twelve copied properties to null. The images,
     * faceVerificationCode, passportNumber, sex, lineOne and lineTwo are not touched here, so
     * earlier values survive.
     */
    fun setFromOcrResult(ocrResult: OcrResult?){
        this.id                     = ocrResult?.ID_NUMBER
        this.laserID                = ocrResult?.LASER_NUMBER
        this.firstName              = ocrResult?.FIRST_NAME
        this.lastName               = ocrResult?.LAST_NAME
        this.engFirstName           = ocrResult?.EFIRST_NAME
        this.engLastName            = ocrResult?.ELAST_NAME
        this.dateOfBirth            = ocrResult?.DATE_OF_BIRTH
        this.dateOfExpire           = ocrResult?.DATE_OF_EXPIRY
        this.expireDate             = ocrResult?.EXPIRY_DATE
        this.dateOfIssue            = ocrResult?.DATE_OF_ISSUE
        this.country                = ocrResult?.COUNTRY
        this.countryCode            = ocrResult?.COUNTRY_CODE
    }
}
