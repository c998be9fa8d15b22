/*
 * Sends two registration requests, one setting a passcode and one activating by email, and reports
 * their outcomes through LiveData. Each call builds its URL from ConfigManager.environmentUrl plus
 * an ApiService path and runs ApiManager in viewModelScope. It then parses the reply into a
 * response object and posts it only when its responseCode equals "000". Any other code, or any
 * thrown exception, goes to errorMessage instead. Both calls share the loading and errorMessage
 * streams, so an observer cannot tell which call an update came from.
 */
package com.lanrifen.view.register.comfirmpasscode

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanrifen.configure.ApiService
import com.lanrifen.configure.ConfigManager
import com.lanrifen.model.register.activeCustomer.ActiveByEmailReq
import com.lanrifen.model.register.activeCustomer.ActiveByEmailRes
import com.lanrifen.model.register.setPasscode.SetPasscodeReq
import com.lanrifen.model.register.setPasscode.SetPasscodeRes
import com.lanrifen.service.ApiManager
import com.lanrifen.utils.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class SetConfirmPasscodeModel : ViewModel() {
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _errorMessage = SingleLiveEvent<String>()
    val errorMessage: LiveData<String> = _errorMessage

    private val _setPasscodeRes = SingleLiveEvent<SetPasscodeRes>()
    val setPasscodeRes: LiveData<SetPasscodeRes> = _setPasscodeRes

    private val _activeByEmailRes = MutableLiveData<ActiveByEmailRes>()
    val activeByEmailRes: LiveData<ActiveByEmailRes> = _activeByEmailRes

    @SuppressLint("NewApi")
    fun setPasscode(setPasscodeReq: SetPasscodeReq) {
        // Runs on the IO dispatcher because execute() blocks during the request. Every update here
        // therefore uses postValue, since setValue is only allowed on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            _loading.postValue(true)
            try {
                val jsonData = setPasscodeReq.toJson()
                val url = ConfigManager.environmentUrl + ApiService.POST_SET_PASSCODE_BY_EMAIL
                val api = ApiManager(url, jsonData)
                // A body that is not valid JSON throws here and ends up in the catch block.
                val responseJson = JSONObject(api.execute())
                val response = SetPasscodeRes.fromJsonObject(responseJson)
                if (response.baseResponse.responseCode == "000") {
                    _setPasscodeRes.postValue(response)
                } else {
                    _errorMessage.postValue(response.baseResponse.responseMessage)
                }
            } catch (e: Exception) {
                // Falls back to a fixed text when the exception has no message.
                _errorMessage.postValue(e.message ?: "Unknown Error")
            } finally {
                // Runs after a success, an error code or an exception alike, so loading is reset
                // every time.
                _loading.postValue(false)
            }
        }
    }

    @SuppressLint("NewApi")
    fun setActiveByEmail(activeByEmailReq: ActiveByEmailReq) {
        // Follows the same flow as setPasscode, differing only in endpoint and response type.
        // Success here lands in a plain MutableLiveData rather than a SingleLiveEvent.
        viewModelScope.launch(Dispatchers.IO) {
            _loading.postValue(true)
            try {
                val jsonData = activeByEmailReq.toJson()
                val url = ConfigManager.environmentUrl + ApiService.POST_ACTIVE_BY_EMAIL
                val api = ApiManager(url, jsonData)
                val responseJson = JSONObject(api.execute())
                val response = ActiveByEmailRes.fromJsonObject(responseJson)
                if (response.baseResponse.responseCode == "000") {
                    _activeByEmailRes.postValue(response)
                } else {
                    _errorMessage.postValue(response.baseResponse.responseMessage)
                }
            } catch (e: Exception) {
                _errorMessage.postValue(e.message ?: "Unknown Error")
            } finally {
                _loading.postValue(false)
            }
        }
    }
}
