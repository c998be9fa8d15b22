/*
 * Holds a registration request as a parcelable data class and converts it to and from org.json
 * objects. Each property is mutable, nullable and defaults to null, so a caller can fill the
 * object step by step and pass it between Android components as a Parcel. toJson writes each
 * property under a key spelled like the property, and the nested address and consent types
 * serialize themselves through their own toJson. fromJsonObject reads the same keys back through
 * the nested types' fromJsonObject, but the round trip is lossy: absent values return as empty
 * strings, 0 or false rather than null.
 */
package com.lanrifen.model.register.infomation

import android.os.Parcelable
import com.lanrifen.model.consent.Consent
import com.lanrifen.model.obj.address.AddressObj
import com.lanrifen.model.obj.address.MailingObj
import com.lanrifen.model.obj.address.WorkplaceObj
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parcelize generates the Parcel code from the primary constructor's properties, so a property
 * declared in the class body would not be parcelled.
 */
@Parcelize
data class RegisterReq(
    var verificationCode: String? = null,
    var mobileCountry: String? = null,
    var mobileNo: String? = null,
    var email: String? = null,
    var citizenId: String? = null,
    var laserId: String? = null,
    var idCardExpiryDate: String? = null,
    var passportExpiryDate: String? = null,
    var idCardImage: String? = null,
    var nationalityCode: String? = null,
    var title: String? = null,
    var gender: String? = null,
    var firstNameEN: String? = null,
    var lastNameEN: String? = null,
    var firstNameLocal: String? = null,
    var lastNameLocal: String? = null,
    var dateOfBirth: String? = null,
    var customerImage: String? = null,
    var address: AddressObj? = null,
    var mailingAddress: MailingObj? = null,
    var workAddress: WorkplaceObj? = null,
    var occupationId: Int? = null,
    var occupation: String? = null,
    var workPlace: String? = null,
    var businessTypeId: Int? = null,
    var walletPurposeId: Int? = null,
    var walletPurposeText: String? = null,
    var userDefined1: String? = null,
    var userDefined2: String? = null,
    var userDefined3: String? = null,
    var userDefined4: String? = null,
    var userDefined5: String? = null,
    var userDefined6: String? = null,
    var userDefined7: String? = null,
    var userDefined8: String? = null,
    var userDefined9: String? = null,
    var userDefined10: String? = null,
    var languageCode: String? = null,
    var consentList: List<Consent>? = null,
    var enableManualApproval: Boolean? = null,
    var zolozIdRecogTransId: String? = null,
    var zolozFaceCaptureTransId: String? = null,
    var deviceId: String? = null,
    var passportNo: String? = null,
    var passportIssueCountry: String? = null,
    var passportImage: String? = null
) : Parcelable {
    // Builds a fresh JSONObject on each call, with one key per property. On Android,
    // JSONObject.put with a null value removes the key instead of storing JSON null. A request
    // with only mobileNo set therefore serializes to an object holding just that one key.
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("verificationCode", verificationCode)
        json.put("mobileCountry", mobileCountry)
        json.put("mobileNo", mobileNo)
        json.put("email", email)
        json.put("citizenId", citizenId)
        json.put("laserId", laserId)
        json.put("idCardExpiryDate", idCardExpiryDate)
        json.put("passportExpiryDate", passportExpiryDate)
        json.put("idCardImage", idCardImage)
        json.put("nationalityCode", nationalityCode)
        json.put("title", title)
        json.put("gender", gender)
        json.put("firstNameEN", firstNameEN)
        json.put("lastNameEN", lastNameEN)
        json.put("firstNameLocal", firstNameLocal)
        json.put("lastNameLocal", lastNameLocal)
        json.put("dateOfBirth", dateOfBirth)
        json.put("customerImage", customerImage)
        // The safe call keeps an unset address as null, so the key is dropped rather than written
        // as an empty object.
        json.put("address", address?.toJson())
        json.put("mailingAddress", mailingAddress?.toJson())
        json.put("occupationId", occupationId)
        json.put("occupation", occupation)
        json.put("workPlace", workPlace)
        json.put("businessTypeId", businessTypeId)
        json.put("workAddress", workAddress?.toJson())
        json.put("walletPurposeId", walletPurposeId)
        json.put("walletPurposeText", walletPurposeText)
        json.put("userDefined1", userDefined1)
        json.put("userDefined2", userDefined2)
        json.put("userDefined3", userDefined3)
        json.put("userDefined4", userDefined4)
        json.put("userDefined5", userDefined5)
        json.put("userDefined6", userDefined6)
        json.put("userDefined7", userDefined7)
        json.put("userDefined8", userDefined8)
        json.put("userDefined9", userDefined9)
        json.put("userDefined10", userDefined10)
        json.put("languageCode", languageCode)
        // This first put stores the Kotlin list object, or drops the key when the list is null.
        // The block below overwrites that value, so only the array form reaches the output.
        json.put("consentList", consentList)
        json.put("enableManualApproval", enableManualApproval)
        json.put("zolozIdRecogTransId", zolozIdRecogTransId)
        json.put("zolozFaceCaptureTransId", zolozFaceCaptureTransId)
        json.put("deviceId", deviceId)
        json.put("passportNo", passportNo)
        json.put("passportIssueCountry", passportIssueCountry)
        json.put("passportImage", passportImage)

        // Replace the raw list with its JSON form
        consentList?.let { list ->
            val consentArray = JSONArray()
            // Each element becomes its own JSONObject through Consent.toJson, and list order is
            // preserved in the array.
            list.forEach { consentArray.put(it.toJson()) }
            // Putting under the same key replaces the raw list stored above, and an empty list
            // yields an empty array.
            json.put("consentList", consentArray)
        }
        // The returned object is not cached, so later changes to this instance need another call.
        return json
    }

    // Declared in the companion so it can be called as RegisterReq.fromJsonObject without an
    // existing instance.
    companion object {
        /**
         * Accepts any JSONObject and never fails on a missing key, because every read uses an opt
         * accessor. A property that toJson dropped for being null is read back here as a default
         * value, not null.
         */
        fun fromJsonObject(jsonObject: JSONObject): RegisterReq {
            // optString returns an empty string for a missing key. A request that went out with a
            // null verificationCode therefore comes back with an empty one.
            val verificationCode = jsonObject.optString("verificationCode")
            val mobileCountry = jsonObject.optString("mobileCountry")
            val mobileNo = jsonObject.optString("mobileNo")
            val email = jsonObject.optString("email")
            val citizenId = jsonObject.optString("citizenId")
            val laserId = jsonObject.optString("laserId")
            val idCardExpiryDate = jsonObject.optString("idCardExpiryDate")
            val passportExpiryDate = jsonObject.optString("passportExpiryDate")
            val idCardImage = jsonObject.optString("idCardImage")
            val nationalityCode = jsonObject.optString("nationalityCode")
            val title = jsonObject.optString("title")
            val gender = jsonObject.optString("gender")
            val firstNameEN = jsonObject.optString("firstNameEN")
            val lastNameEN = jsonObject.optString("lastNameEN")
            val firstNameLocal = jsonObject.optString("firstNameLocal")
            val lastNameLocal = jsonObject.optString("lastNameLocal")
            val dateOfBirth = jsonObject.optString("dateOfBirth")
            val customerImage = jsonObject.optString("customerImage")
            // Nested objects stay null when the key is missing or does not hold a JSON object, and
            // only then is the nested parser skipped.
            val address = jsonObject.optJSONObject("address")?.let { AddressObj.fromJsonObject(it) }
            val mailingAddress = jsonObject.optJSONObject("mailingAddress")?.let { MailingObj.fromJsonObject(it) }
            val workAddress = jsonObject.optJSONObject("workAddress")?.let { WorkplaceObj.fromJsonObject(it) }
            // optInt yields 0 for a missing or non-numeric value, so 0 cannot be told apart from
            // an unset id after parsing. businessTypeId and walletPurposeId below behave the same
            // way.
            val occupationId = jsonObject.optInt("occupationId")
            val occupation = jsonObject.optString("occupation")
            val workPlace = jsonObject.optString("workPlace")
            val businessTypeId = jsonObject.optInt("businessTypeId")
            val walletPurposeId = jsonObject.optInt("walletPurposeId")
            val walletPurposeText = jsonObject.optString("walletPurposeText")
            val userDefined1 = jsonObject.optString("userDefined1")
            val userDefined2 = jsonObject.optString("userDefined2")
            val userDefined3 = jsonObject.optString("userDefined3")
            val userDefined4 = jsonObject.optString("userDefined4")
            val userDefined5 = jsonObject.optString("userDefined5")
            val userDefined6 = jsonObject.optString("userDefined6")
            val userDefined7 = jsonObject.optString("userDefined7")
            val userDefined8 = jsonObject.optString("userDefined8")
            val userDefined9 = jsonObject.optString("userDefined9")
            val userDefined10 = jsonObject.optString("userDefined10")
            val languageCode = jsonObject.optString("languageCode")
            // optBoolean yields false when the key is absent, so an unset flag parses as false.
            val enableManualApproval = jsonObject.optBoolean("enableManualApproval")
            val deviceId = jsonObject.optString("deviceId")
            val zolozIdRecogTransId = jsonObject.optString("zolozIdRecogTransId")
            val zolozFaceCaptureTransId = jsonObject.optString("zolozFaceCaptureTransId")
            val passportNo = jsonObject.optString("passportNo")
            val passportIssueCountry = jsonObject.optString("passportIssueCountry")
            val passportImage = jsonObject.optString("passportImage")
            // Starts as an empty list, so the result's consentList is never null, even when the
            // key is missing.
            val consentList = mutableListOf<Consent>()
            jsonObject.optJSONArray("consentList")?.let {
                for (i in 0 until it.length()) {
                    // Array entries that are not JSON objects are skipped, so the parsed list can
                    // be shorter than the array. For example, an array holding one object and one
                    // string yields a single consent.
                    it.optJSONObject(i)?.let { consentJson -> consentList.add(Consent.fromJsonObject(consentJson)) }
                }
            }

            // The arguments are positional and must follow the constructor's declaration order
            // exactly. Because most neighbouring parameters share the type String?, a misplaced
            // argument still compiles but silently lands in the wrong property, so a new property
            // has to be inserted at the matching position here as well as in toJson.
            return RegisterReq(
                verificationCode, mobileCountry, mobileNo, email, citizenId,
                laserId, idCardExpiryDate, passportExpiryDate, idCardImage,
                nationalityCode, title, gender, firstNameEN, lastNameEN,
                firstNameLocal, lastNameLocal, dateOfBirth, customerImage,
                address, mailingAddress, workAddress, occupationId, occupation,
                workPlace, businessTypeId, walletPurposeId, walletPurposeText,
                userDefined1, userDefined2, userDefined3, userDefined4,
                userDefined5, userDefined6, userDefined7, userDefined8,
                userDefined9, userDefined10, languageCode, consentList,
                enableManualApproval, zolozIdRecogTransId,
                zolozFaceCaptureTransId, deviceId, passportNo, passportIssueCountry,
                passportImage
            )
        }
    }
}
