/*
 * Process-wide mutable holder for the chosen environment, base URL, authorization and access
 * values, and key material. Any caller can set or read the fields, and the keys property bundles
 * the current key fields into one value.
 */
package com.lanrifen.configure

import com.lanrifen.enums.Environment

internal object ConfigManager {
    const val environmentProd = "https://live-api.example"
    const val environmentSendbox = "https://test-api.example"

    var environment: Environment = Environment.sandbox

    var authorizationKey: String = ""
    var accessToken: String = ""
    var environmentUrl: String = ""

    var password: String = ""
    var aesKey: String = ""
    var aesIV: String = ""
    var publicKey: String = ""
    var privateKey: String = ""

    /**
     * Resolves a base URL from the given environment; anything other than production yields the
     * sandbox URL. It does not write environmentUrl.
     */
    fun getEnvironment(environment: Environment): String {
        return if (environment == Environment.production) {
            environmentProd
        } else {
            environmentSendbox
        }
    }

    data class Keys(
        val password: String,
        val aesKey: String,
        val aesIV: String,
        val publicKey: String,
        val privateKey: String
    )

    /**
     * Builds a new Keys on each read, so an earlier snapshot does not reflect later writes to the
     * fields.
     */
    val keys: Keys
        get() {
            return Keys(password, aesKey,aesIV, publicKey, privateKey)
        }
}
