/*
 * Callback reporting a registration result as a JSONObject on success or failure.
 */
package com.lanrifen.interfaceService

import org.json.JSONObject

interface RegisterCallback{
    fun onSuccess(value: JSONObject)
    fun onFailure(value: JSONObject)
}
