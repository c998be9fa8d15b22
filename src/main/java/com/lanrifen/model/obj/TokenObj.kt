/*
 * Wraps a token response JSONObject and reads access_token, expires_in and token_type on each
 * getter call, so a missing or mistyped value shows up only then, as a JSONException.
 */
package com.lanrifen.model.obj

import org.json.JSONObject

data class TokenObj(val jsonObject: JSONObject) {
    private var accessTokenKey: String  = "access_token"
    private var expiresInKey: String    = "expires_in"
    private var tokenTypeKey: String    = "token_type"

    fun getAccessToken(): String{
        return jsonObject.getString(accessTokenKey)
    }

    fun getExpiresIn(): Int{
        return jsonObject.getInt(expiresInKey)
    }

    fun getTokenType(): String{
        return jsonObject.getString(tokenTypeKey)
    }
}
