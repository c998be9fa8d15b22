/*
 * Holds the relative request paths for every endpoint as compile-time string constants. Each path
 * interpolates VERSION into the same prefix, so all endpoints share one API version. The paths
 * begin with a slash and carry no host. The base URLs in ConfigManager have no trailing slash, so
 * joining one with a path gives a single separator.
 */
package com.lanrifen.configure

internal object ApiService {
    /**
     * Every entry is const, so its template is folded at compile time; for example, GET_TOKEN
     * becomes "/gac/api/v2.3/authentication/oauth2/token".
     */
    const val VERSION = "v2.3"
    const val GET_TOKEN = "/gac/api/${VERSION}/authentication/oauth2/token"
    const val GET_CONSENTS = "/gac/api/${VERSION}/pdpa/consents"
    const val VERIFY_USER_LOGIN_BY_EMAIL = "/gac/api/${VERSION}/customers/verify-user-login-by-email"
    const val POST_OTP_BY_EMAIL = "/gac/api/${VERSION}/otp/request-otp-by-email"
    const val VERIFY_BY_EMAIL  = "/gac/api/${VERSION}/otp/verify-by-email"
    const val ZOLOZ_INITIAL = "/gac/api/${VERSION}/zoloz/id-recognition/initialize"
    const val ZOLOZ_INITIAL_FACE = "/gac/api/${VERSION}/zoloz/face-capture/initialize"
    const val ZOLOZ_CHECK_RESULT = "/gac/api/${VERSION}/zoloz/id-recognition/check-result"
    const val ZOLOZ_CHECK_RESULT_FACE = "/gac/api/${VERSION}/zoloz/face-capture/check-result"
    const val GET_OCCUPATIONS = "/gac/api/${VERSION}/masterdata/occupations"
    const val GET_BUSINESSTYPE = "/gac/api/${VERSION}/masterdata/businesstype"
    const val GET_WALLETPURPOSE = "/gac/api/${VERSION}/masterdata/walletpurpose"
    const val GET_NATIONALITIES = "/gac/api/${VERSION}/masterdata/nationalities"
    const val GET_COUNTRIES = "/gac/api/${VERSION}/masterdata/countries"
    /**
     * These three masterdata paths end in a fixed "/th" segment, unlike the other masterdata
     * entries.
     */
    const val GET_PROVINCES = "/gac/api/${VERSION}/masterdata/provinces/th"
    const val GET_DISTRICTS = "/gac/api/${VERSION}/masterdata/districts/th"
    const val GET_SUB_DISTRICTS = "/gac/api/${VERSION}/masterdata/subdistricts/th"
    const val POST_REGISTER_THAI_ID = "/gac/api/${VERSION}/customers/register-by-thai-id-card"
    const val POST_PASSPORT = "/gac/api/${VERSION}/customers/register-by-passport"
    const val POST_SET_PASSCODE_BY_EMAIL = "/gac/api/${VERSION}/customers/set-passcode-by-email"
    const val POST_ACTIVE_BY_EMAIL = "/gac/api/${VERSION}/customers/activate-by-email"
}
