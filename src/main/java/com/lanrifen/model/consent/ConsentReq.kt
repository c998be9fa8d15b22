/*
 * Request with an optional language and device id; a null language is left out of the object that
 * toJson builds.
 */
package com.lanrifen.model.consent

import org.json.JSONObject

data class ConsentReq(var language: String?=null,
                      var deviceId: String?=null){

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("language", language)

        }
    }
}
