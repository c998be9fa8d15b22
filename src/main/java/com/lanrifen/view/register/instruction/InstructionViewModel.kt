/*
 * Runs the two backend calls of an identity check and exposes their progress through LiveData.
 * initZoloz and zolozCheckResult follow the same path: serialize the request, post it with
 * ApiManager to a URL built from ConfigManager.environmentUrl, parse the reply into a typed
 * response, then post either the response or its error message. Both also write to the shared
 * SessionHelper singleton. initZoloz stores the transaction id there, and zolozCheckResult stores
 * the document images and OCR data, so later screens can read them without holding this ViewModel.
 */
package com.lanrifen.view.register.instruction

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lanrifen.configure.ApiService
import com.lanrifen.configure.ConfigManager
import com.lanrifen.helper.SessionHelper
import com.lanrifen.helper.ZolozOCRHelper
import com.lanrifen.model.obj.OcrDataInfoObj
import com.lanrifen.model.zoloz.checkResult.ZolozCheckResultReq
import com.lanrifen.model.zoloz.checkResult.ZolozCheckResultRes
import com.lanrifen.model.zoloz.init.ZolozInitialReq
import com.lanrifen.model.zoloz.init.ZolozInitialRes
import com.lanrifen.service.ApiManager
import com.lanrifen.utils.SingleLiveEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class InstructionViewModel : ViewModel() {

    /**
     * One flag is shared by both calls, so if they overlap, the first one to finish clears loading
     * while the other is still running.
     */
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = _loading

    private val _errorMessage = SingleLiveEvent<String>()
    val errorMessage: LiveData<String> get() = _errorMessage

    private val _zolozInitialResponse = SingleLiveEvent<ZolozInitialRes>()
    val zolozInitialResponse: LiveData<ZolozInitialRes> get() = _zolozInitialResponse

    private val _zolozCheckResult = SingleLiveEvent<ZolozCheckResultRes>()
    val zolozCheckResult: LiveData<ZolozCheckResultRes> get() = _zolozCheckResult

    /**
     * The annotation makes lint require API 26 or higher at each call site.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun initZoloz(
        zolozInitialReq: ZolozInitialReq
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // This runs on Dispatchers.IO, so postValue is required, because setValue may only be
            // called on the main thread.
            _loading.postValue(true)
            try {
                val jsonData = zolozInitialReq.toJson()
                val apiManager = ApiManager(
                    ConfigManager.environmentUrl + ApiService.ZOLOZ_INITIAL,
                    jsonData
                )
                val response = apiManager.execute()

                val responseData = JSONObject(response.toString())
                val value = ZolozInitialRes.fromJsonObject(responseData)

                // "000" is the success response code
                if (value.baseResponse.responseCode == "000") {
                    // The id is stored before the response is posted, so an observer that reads
                    // SessionHelper on success already sees it.
                    SessionHelper.zolozTransactionId = value.transactionId!!
                    _zolozInitialResponse.postValue(value)
                } else {
                    _errorMessage.postValue(value.baseResponse.responseMessage)
                }
            } catch (e: Exception) {
                // Also catches a response that is null or not JSON, and a missing transactionId.
                _errorMessage.postValue(e.message ?: "Unknown Error")
            } finally {
                // The finally block clears loading on success, on an error code and on an
                // exception alike.
                _loading.postValue(false)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun zolozCheckResult(
        zolozCheckResultReq: ZolozCheckResultReq
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            _loading.postValue(true)
            try {
                val jsonData = zolozCheckResultReq.toJson()
                val apiManager = ApiManager(
                    ConfigManager.environmentUrl + ApiService.ZOLOZ_CHECK_RESULT,
                    jsonData
                )
                val response = apiManager.execute()

                val responseData = JSONObject(response.toString())
                val value = ZolozCheckResultRes.fromJsonObject(responseData)

                // "000" is the success response code
                if (value.baseResponse.responseCode == "000") {
                    // The OCR fields are copied into a fresh object, which is saved to the session
                    // only after every image access below has succeeded.
                    val ocrDataInfoObj = OcrDataInfoObj().apply {
                        setFromOcrResult(value.idInfo.ocrResult)
                    }

                    // Index 0 is read as the front of the document. An empty imageContent throws
                    // here, and the catch turns that into an error message.
                    ZolozOCRHelper.base64FrontIDCardImage =
                        value.idInfo.imageContent[0]

                    // A Thai user's image is stored as the ID card. Any other user's image is
                    // stored as the passport, together with its issuing country.
                    if (SessionHelper.isThai) {
                        SessionHelper.idCardImage = (
                            value.idInfo.imageContent[0]
                        )
                    } else {
                        SessionHelper.passportIssueCountry = value.idInfo.ocrResult.COUNTRY_CODE.toString()
                        SessionHelper.passportImage = (
                            value.idInfo.imageContent[0]
                        )
                    }

                    SessionHelper.ocrDataInfoObj = ocrDataInfoObj

                    // The session is fully updated before observers are notified of the result.
                    _zolozCheckResult.postValue(value)
                } else {
                    _errorMessage.postValue(value.baseResponse.responseMessage)
                }
            } catch (e: Exception) {
                _errorMessage.postValue(e.message ?: "Unknown Error")
            } finally {
                _loading.postValue(false)
            }
        }
    }
}
