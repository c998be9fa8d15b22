/*
 * Checks by email whether a sign-up address already has an account and, when the server says the
 * user is not found, requests a one-time code for it, publishing progress, the OTP result and
 * error text as LiveData. verifyUserLoginByEmail posts its request on an IO coroutine and passes
 * only a U02 reply on to requestOTPByEmail, whose Job it joins. Both methods share _loading,
 * setting it true at the start and false in their finally blocks.
 */
package com.lanrifen.view.register.signup

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanrifen.configure.ApiService
import com.lanrifen.configure.ConfigManager
import com.lanrifen.model.otp.OTPReq
import com.lanrifen.model.otp.OTPRes
import com.lanrifen.model.verifyByEmail.VerifyUserByEmailReq
import com.lanrifen.model.verifyByEmail.VerifyUserByEmailRes
import com.lanrifen.service.ApiManager
import com.lanrifen.utils.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

class SignUpViewModel : ViewModel() {

    /**
     * Uses postValue throughout because it is written from IO threads.
     */
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading
    /**
     * Set only when the OTP reply code is "000".
     */
    private val _otpResponse = SingleLiveEvent<OTPRes>()
    val otpResponse: LiveData<OTPRes> = _otpResponse
    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    @RequiresApi(Build.VERSION_CODES.O)
    fun verifyUserLoginByEmail(email : String,deviceId : String) {
        viewModelScope.launch(Dispatchers.IO) { // Run on IO thread
            _loading.postValue(true)
            try {
                val request =
                    VerifyUserByEmailReq(email=email,deviceId=deviceId)
                val jsonData = request.toJson()
                val apiManager = ApiManager(
                    "${ConfigManager.environmentUrl}" + ApiService.VERIFY_USER_LOGIN_BY_EMAIL,
                    jsonData
                )
                val response = apiManager.execute()
                // A body that is not valid JSON throws here and goes to the catch, which posts the
                // exception message.
                val responseData = JSONObject(response)

                val res  = VerifyUserByEmailRes.fromJsonObject(responseData)

                if (res.baseResponse.responseCode == "U02" ){ // U02 Find user not found
                    // This launches its own coroutine; waiting for it keeps loading on until the
                    // OTP request is done, since the finally below clears it.
                    requestOTPByEmail(email=email).join()
                }else {
                    // Every code other than U02 gets this fixed text.
                    _error.postValue("Already have an account?")
                }
            } catch (e: Exception) {
                _error.postValue(e.message ?: "Unknown Error")
            } finally {
                _loading.postValue(false)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun requestOTPByEmail(email : String): Job {
        return viewModelScope.launch(Dispatchers.IO) { // Run on IO thread
            _loading.postValue(true)
            try {
                val req  = OTPReq(email=email, "EN")
                val jsonData = req.toJson()
                val apiManager = ApiManager(
                    "${ConfigManager.environmentUrl}" + ApiService.POST_OTP_BY_EMAIL,
                    jsonData
                )
                val response = apiManager.execute()
                val responseData = JSONObject(response.toString())

                val res  = OTPRes.fromJsonObject(responseData)

                // Any other code sends the server's responseMessage to the error stream.
                if (res.baseResponse.responseCode == "000"){
                    _otpResponse.postValue(res)
                }else {
                    _error.postValue(res.baseResponse.responseMessage)
                }
            } catch (e: Exception) {
                // The exception is caught inside this coroutine, so the caller's join returns
                // normally.
                _error.postValue(e.message ?: "Unknown Error")
            } finally {
                _loading.postValue(false)
            }
        }
    }
}
