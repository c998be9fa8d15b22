/*
 * Describes the settings a client supplies: environment, authorization key, AES values and PGP key
 * material. The values are assembled through a Builder whose setters chain and whose build copies
 * the current state into an immutable data instance. Any setter that is never called leaves its
 * default, which is sandbox for the environment and an empty string for everything else.
 */
package com.lanrifen.configure

import com.lanrifen.enums.Environment

data class GACSDKConfiguration(
    val environment: Environment,
    val authorizationKey: String,
    val aesIV: String,
    val aesKey: String,
    val pgpPassword: String,
    val pgpPublicKey: String,
    val pgpPrivateKey: String,
) {
    /**
     * Mutable accumulator; the setters may be called in any order and repeatedly, and the last
     * value set wins.
     */
    class Builder {
        private var environment: Environment = Environment.sandbox
        private var authorizationKey: String = ""
        private var aesIV: String = ""
        private var aesKey: String = ""
        private var pgpPassword: String = ""
        private var pgpPublicKey: String = ""
        private var pgpPrivateKey: String = ""

        /**
         * apply returns this builder, so calls chain, as in
         * Builder().setEnvironment(...).setAesKey(...).build().
         */
        fun setEnvironment(environment: Environment) = apply {
            this.environment = environment
        }

        fun setAuthorizationKey(authorizationKey: String) = apply {
            this.authorizationKey = authorizationKey
        }

        fun setAesIV(gacAesIV: String) = apply {
            this.aesIV = gacAesIV
        }

        fun setAesKey(gacAesKey: String) = apply {
            this.aesKey = gacAesKey
        }

        fun setPGPPassword(gacPGPPassword: String) = apply {
            this.pgpPassword = gacPGPPassword
        }

        fun setPGPPublicKey(gacPGPPublicKey: String) = apply {
            this.pgpPublicKey = gacPGPPublicKey
        }

        fun setPGPPrivateKey(gacPGPPrivateKey: String) = apply {
            this.pgpPrivateKey = gacPGPPrivateKey
        }

        /**
         * Uses named arguments, so the constructor's aesIV-before-aesKey order cannot swap the
         * two. Each call returns a separate instance from the current builder state and performs
         * no validation.
         */
        fun build() = GACSDKConfiguration(
            environment = environment,
            authorizationKey = authorizationKey,
            aesIV = aesIV,
            aesKey = aesKey,
            pgpPassword = pgpPassword,
            pgpPublicKey = pgpPublicKey,
            pgpPrivateKey = pgpPrivateKey,
        )
    }
}
