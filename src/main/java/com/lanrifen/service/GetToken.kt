package com.lanrifen.service

import org.json.JSONObject

/**
 * The OAuth client-credentials token request: plain JSON, Basic authorization with the
 * configured key. Blocking; the caller runs it on Dispatchers.IO. Returns the response body (also
 * for a 401, which carries the error), or null when there is none.
 */
class GetToken(private val url: String, private val authorizationKey: String, private val body: JSONObject) {

    fun execute(): String? = postJson(url, "Basic $authorizationKey", body)
}
