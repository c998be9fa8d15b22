package com.lanrifen.view.register.preview

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanrifen.helper.SessionHelper
import com.lanrifen.utils.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OCRPreviewModel : ViewModel() {

    // LiveData สำหรับเก็บ Front Image Base64
    private val _frontCardBase64 = MutableLiveData<String>()
    val frontCardBase64: LiveData<String> get() = _frontCardBase64

    private val _backCardBase64 = MutableLiveData<String>()
    val backCardBase64: LiveData<String> get() = _backCardBase64
    // LiveData สำหรับแสดงสถานะการโหลด
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = _loading
    // LiveData สำหรับแสดงข้อความ Error
    private val _error = SingleLiveEvent<String>()
    val error: LiveData<String> get() = _error

    /**
     * Sets value directly, so this must be called on the main thread.
     */
    fun setFrontCardBase64(base64: String) {
        _frontCardBase64.value = base64
    }

    fun setBackCardBase64(base64: String) {
        _backCardBase64.value = base64
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun saveFrontImage(imageBase64: String) {
        // Runs at once on the calling (main) thread, so the image is saved before the screen
        // reports success and closes.
        viewModelScope.launch(Dispatchers.Main.immediate) {
            // Posted values reach observers later, so a quick true then false may arrive only as
            // false.
            _loading.postValue(true)

            try {
                // The slot is chosen when the save runs: the ID card image if SessionHelper.isThai
                // is true, otherwise the passport image.
                if (SessionHelper.isThai) {
                    SessionHelper.idCardImage = imageBase64
                } else {
                    SessionHelper.passportImage = imageBase64
                }
            } catch (e: Exception) {
                // Exceptions without a message still produce a non-null error string. The finally
                // block clears loading on both success and failure.
                _error.postValue(e.message ?: "Unknown Error")
            } finally {
                _loading.postValue(false)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun saveLaserImage(imageBase64: String) {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            _loading.postValue(true)

            try {
                SessionHelper.laserIdCardTmage = imageBase64
            } catch (e: Exception) {
                _error.postValue(e.message ?: "Unknown Error")
            } finally {
                _loading.postValue(false)
            }
        }
    }
}
