package com.lanrifen.model.obj

/**
 * The personal details PersonalInformationActivity collects, kept in SessionHelper until
 * WorkplaceFragment builds the register request from them.
 */
data class RegisterInfoObj(
    var verificationCode: String? = null,
    var mobileCountry: String? = null,
    var mobileNo: String? = null,
    var email: String? = null,
    var nationalityCode: String? = null,
    var citizenId: String? = null,
    var laserId: String? = null,
    var idCardImage: String? = null,
    var gender: String? = null,
    var firstNameEN: String? = null,
    var lastNameEN: String? = null,
    var firstNameLocal: String? = null,
    var lastNameLocal: String? = null,
    var dateOfBirth: String? = null,
    var occupationId: Int? = null,
    var occupation: String? = null,
    var businessTypeId: Int? = null,
    var businessType: String? = null,
    var walletPurposeId: Int? = null,
    var walletPurpose: String? = null,
    var walletPurposeText: String? = null,
    var languageCode: String? = null,
    var passportNo: String? = null,
    var passportIssueCountry: String? = null,
    var passportImage: String? = null,
    var passportExpiryDate: String? = null
)
