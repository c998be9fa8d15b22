/*
 * Runs two backend steps of a face-capture flow: starting a capture session and then fetching its
 * result. Each public method launches a coroutine on the IO dispatcher, sends the request's JSON
 * through ApiManager, parses the reply into a response model and, when the response code is "000",
 * saves one field into a shared helper object before emitting the parsed response. Any other code
 * is emitted as an error message, and the loading flag is raised at the start and cleared in a
 * finally block.
 */
package com.lanrifen.view.register.verifyIdentity

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanrifen.configure.ApiService
import com.lanrifen.configure.ConfigManager
import com.lanrifen.helper.SessionHelper
import com.lanrifen.helper.ZolozOCRHelper
import com.lanrifen.model.zoloz.checkFaceResult.ZolozCheckFaceResultReq
import com.lanrifen.model.zoloz.checkFaceResult.ZolozCheckFaceResultRes
import com.lanrifen.model.zoloz.initFace.ZolozInitialFaceReq
import com.lanrifen.model.zoloz.initFace.ZolozInitialFaceRes
import com.lanrifen.service.ApiManager
import com.lanrifen.utils.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class VerifyIdentityInstructionModel: ViewModel() {

    /**
     * postValue is used for every update because the coroutines run on a background thread, where
     * setValue is not allowed.
     */
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = _loading


    private val _errorMessage = SingleLiveEvent<String>()
    val errorMessage: LiveData<String> get() = _errorMessage

    private val _zolozInitialFaceRes = SingleLiveEvent<ZolozInitialFaceRes>()
    val zolozInitialFaceRes: LiveData<ZolozInitialFaceRes>
        get() = _zolozInitialFaceRes

    private val _zolozCheckFaceResultRes = SingleLiveEvent<ZolozCheckFaceResultRes>()
    val zolozCheckFaceResultRes: LiveData<ZolozCheckFaceResultRes>
        get() = _zolozCheckFaceResultRes

    @SuppressLint("NewApi")
    fun initZolozFaceCapture(zolozInitialFaceReq: ZolozInitialFaceReq) {
        viewModelScope.launch(Dispatchers.IO) {
            _loading.postValue(true)
            try {
                val jsonData = zolozInitialFaceReq.toJson()
                val apiManager = ApiManager(ConfigManager.environmentUrl + ApiService.ZOLOZ_INITIAL_FACE, jsonData)
                val response = apiManager.execute()
                // A body that is not valid JSON makes this constructor throw, which ends in the
                // catch block as an error message.
                val responseData = JSONObject(response.toString())
                val value = ZolozInitialFaceRes.fromJsonObject(responseData)
                // "000" marks a successful response
                if(value.baseResponse.responseCode == "000") {
                    // If transactionId is null, the !! throws here, so no response is emitted and
                    // the catch block reports the failure instead.
                    SessionHelper.zolozFaceCaptureTransId = value.transactionId!!
                    _zolozInitialFaceRes.postValue(value)
                }else {
                    _errorMessage.postValue(value.baseResponse.responseMessage)
                }
            } catch (e: Exception) {
                // Network, parsing and null-assertion failures all end here, and a null exception
                // message falls back to "Unknown Error".
                _errorMessage.postValue(e.message?: "Unknown Error")
            } finally {
                // Runs on success, on a non-"000" code and on an exception, so the loading flag
                // never stays true.
                _loading.postValue(false)
            }
        }
    }

    @SuppressLint("NewApi")
    fun zolozCheckFaceResult(zolozCheckFaceResultReq: ZolozCheckFaceResultReq) {
        viewModelScope.launch(Dispatchers.IO) {
            _loading.postValue(true)
            try {
                val jsonData = zolozCheckFaceResultReq.toJson()
                val apiManager = ApiManager(ConfigManager.environmentUrl + ApiService.ZOLOZ_CHECK_RESULT_FACE, jsonData)
                val response = apiManager.execute()
                val responseData = JSONObject(response.toString())
                val value = ZolozCheckFaceResultRes.fromJsonObject(responseData)
                if(value.baseResponse.responseCode == "000") {
                    // The image is stored before the response is posted, so any observer handling
                    // the result can already read it from ZolozOCRHelper.
                    ZolozOCRHelper.base64FaceImage = value.faceInfo.imageContent
                    _zolozCheckFaceResultRes.postValue(value)
                }else {
                    _errorMessage.postValue(value.baseResponse.responseMessage)
                }
            } catch (e: Exception) {
                _errorMessage.postValue(e.message?: "Unknown Error")
            } finally {
                _loading.postValue(false)
            }
        }
    }

}
