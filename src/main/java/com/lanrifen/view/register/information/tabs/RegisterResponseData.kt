/*
 * Posts the register request's JSON to url and parses the reply into a JSONObject. A null reply
 * gives null.
 */
package com.lanrifen.view.register.information.tabs

import com.lanrifen.model.register.infomation.RegisterReq
import com.lanrifen.service.ApiManager
import org.json.JSONObject

suspend fun registerResponseData(registerReq: RegisterReq, url: String): JSONObject? {
    val jsonData = registerReq.toJson()
    val response = ApiManager(url, jsonData).execute()
    return response?.let { JSONObject(it) }
}
