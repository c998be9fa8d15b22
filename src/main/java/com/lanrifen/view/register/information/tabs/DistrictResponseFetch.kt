/*
 * Runs the given request and returns its response text, which may be null.
 */
package com.lanrifen.view.register.information.tabs

import com.lanrifen.service.ApiManager

suspend fun fetchDistrictResponse(apiManager: ApiManager): String? = apiManager.execute()
