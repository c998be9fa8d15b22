/*
 * Runs the email one-time-code flow for a screen. requestOTP asks the server to send a code and
 * publishes the returned prefix. verifyOTP submits the email, prefix and typed value, and on
 * success stores the returned verification code in SessionHelper and signals navigation. Both run
 * their request on the IO dispatcher inside viewModelScope and report back only through LiveData
 * set with postValue, which delivers values on the main thread.
 */
package com.lanrifen.view.register.verifyotp

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanrifen.configure.ApiService
import com.lanrifen.configure.ConfigManager
import com.lanrifen.helper.SessionHelper
import com.lanrifen.model.otp.OTPReq
import com.lanrifen.model.otp.OTPRes
import com.lanrifen.model.otpVerify.byEmail.VerifyOTPByEmailReq
import com.lanrifen.model.otpVerify.byEmail.VerifyOTPByEmailRes
import com.lanrifen.service.ApiManager
import com.lanrifen.utils.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class VerifyOTPViewModel : ViewModel() {
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = _loading

    private val _otpPrefix = MutableLiveData<String>()
    val otpPrefix: LiveData<String> get() = _otpPrefix

    private val _errorMessage = SingleLiveEvent<String>()
    val errorMessage: LiveData<String> get() = _errorMessage

    /**
     * Only ever posted true, and only after a successful verification.
     */
    private val _navigateToNextScreen = MutableLiveData<Boolean>()
    val navigateToNextScreen: LiveData<Boolean> get() = _navigateToNextScreen

    @RequiresApi(Build.VERSION_CODES.O)
    fun verifyOTP(email: String, otpPrefix: String, otpValue: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Set before the try so the finally clears it on success, on a server error code, and
            // on an exception.
            _loading.postValue(true)
            try {
                val verifyOTPReq = VerifyOTPByEmailReq(email = email, otpPrefix = otpPrefix, otpValue = otpValue)
                val jsonData = verifyOTPReq.toJson()
                val apiManager = ApiManager(ConfigManager.environmentUrl + ApiService.VERIFY_BY_EMAIL, jsonData)
                val response = apiManager.execute()
                // Text that is not valid JSON makes JSONObject throw, which the catch below turns
                // into an error message.
                val responseData = JSONObject(response.toString())
                val result = VerifyOTPByEmailRes.fromJsonObject(responseData)

                // Only "000" counts as success. Any other code, for example "001", posts that
                // response's description instead.
                if (result.baseResponse.responseCode == "000") {
                    // Stored before the navigation signal is posted.
                    SessionHelper.verificationCode = result.verificationCode
                    _navigateToNextScreen.postValue(true)
                } else {
                    _errorMessage.postValue(result.baseResponse.responseDescription)
                }
            } catch (e: Exception) {
                // An exception whose message is null falls back to the fixed text.
                _errorMessage.postValue(e.message ?: "Unknown Error")
            } finally {
                _loading.postValue(false)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun requestOTP(email: String) {
        viewModelScope.launch(Dispatchers.IO) {
            _loading.postValue(true)
            try {
                // The language code is fixed to "EN" for every request.
                val otpReq = OTPReq(email = email, languageCode = "EN")
                val jsonData = otpReq.toJson()
                val apiManager = ApiManager(ConfigManager.environmentUrl + ApiService.POST_OTP_BY_EMAIL, jsonData)
                val response = apiManager.execute()
                val responseData = JSONObject(response.toString())
                val result = OTPRes.fromJsonObject(responseData)

                if (result.baseResponse.responseCode == "000") {
                    _otpPrefix.postValue(result.otpPrefix)
                } else {
                    // Here the error text comes from responseMessage, not responseDescription as
                    // in verifyOTP.
                    _errorMessage.postValue(result.baseResponse.responseMessage)
                }
            } catch (e: Exception) {
                _errorMessage.postValue(e.message ?: "Unknown Error")
            } finally {
                _loading.postValue(false)
            }
        }
    }

}
