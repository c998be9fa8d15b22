package com.lanrifen.view.register.information.tabs

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanrifen.model.base.BaseResponse
import org.json.JSONObject

class RegisterResultBroadcast(
    private val fragment: WorkplaceFragment,
    private val responseData: JSONObject
) : () -> Unit {
    /**
     * Sends the result as a JSON string under extra "value" on local action "registerLivenessResult".
     * requireActivity throws if the fragment is detached.
     */
    override fun invoke() {
        fragment.requireActivity().let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(
                Intent("registerLivenessResult").putExtra(
                    "value",
                    BaseResponse.fromJsonObject(responseData).toJson().toString()
                )
            )
        }
    }
}
