/*
 * Holds process-wide mutable state for any code that uses this singleton: language settings,
 * registration input and response, the three address objects, OCR transaction ids and images, and
 * cached lookup lists. Every field is a plain var with no synchronization, so readers see whatever
 * was last assigned. Strings start empty and objects start null until something sets them.
 */
package com.lanrifen.helper

import com.lanrifen.model.additional.nationalitie.Nationalities
import com.lanrifen.model.consent.Consent
import com.lanrifen.model.obj.OcrDataInfoObj
import com.lanrifen.model.obj.RegisterInfoObj
import com.lanrifen.model.obj.address.AddressObj
import com.lanrifen.model.obj.address.MailingObj
import com.lanrifen.model.obj.address.WorkplaceObj
import com.lanrifen.model.register.infomation.RegisterRes
import com.lanrifen.model.register.region.countries.Countries
import com.lanrifen.model.register.region.province.Province

object SessionHelper {

    //Language
    var languageCode = "EN"
    var isThai = true
    var deviceOS = "android"

    // Register Data
    var email: String = ""
    var deviceId = ""
    var verificationCode = ""
    var registerInfoObj: RegisterInfoObj? = null
    var registerRes: RegisterRes? = null

    //Address
    var addressObj: AddressObj? = null
    var mailingObj: MailingObj? = null
    var workplaceObj: WorkplaceObj? = null

    // OCR Data
    var zolozTransactionId: String = ""
    var zolozFaceCaptureTransId = ""

    var enableManualApproval = false
    var customerImage = ""
    var idCardImage = ""
    var passportImage = ""
    var laserIdCardTmage = ""
    var passportIssueCountry = ""
    var ocrDataInfoObj: OcrDataInfoObj? = null

    /**
     * These lists stay null until assigned, so null can be told apart from a loaded but empty
     * list.
     */
    var countries: List<Countries>? = null
    var provinces: List<Province>? = null
    var consents: List<Consent>? = null

    var nationalities: List<Nationalities>? = null

}
