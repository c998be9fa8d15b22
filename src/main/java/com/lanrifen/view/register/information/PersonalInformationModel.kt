/*
 * Fetches six reference lists for a personal-information form (nationalities, occupations,
 * business types, wallet purposes, countries and provinces) and exposes each as LiveData for the
 * screen to observe. Every call method follows the same path: launch on the IO dispatcher, build a
 * URL from ConfigManager.environmentUrl plus an ApiService path, run ApiManager with an empty JSON
 * body, parse the reply with the matching fromJsonObject, then publish the result or an error. A
 * reply counts as successful only when baseResponse.responseCode equals "000". Nationalities,
 * countries and provinces are also copied into SessionHelper on success. All six methods share one
 * loading flag and one error channel, and the calls need no particular order.
 */
package com.lanrifen.view.register.information

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanrifen.configure.ApiService
import com.lanrifen.configure.ConfigManager
import com.lanrifen.helper.SessionHelper
import com.lanrifen.model.additional.businesstype.BusinessTypeRes
import com.lanrifen.model.additional.nationalitie.NationalitiesRes
import com.lanrifen.model.additional.occupations.OccupationRes
import com.lanrifen.model.additional.walletpurposes.WalletPurposesRes
import com.lanrifen.model.register.region.countries.CountriesRes
import com.lanrifen.model.register.region.province.ProvinceRes
import com.lanrifen.service.ApiManager
import com.lanrifen.utils.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class PersonalInformationModel: ViewModel() {

    /**
     * Set true when any call starts and false in its finally block, so with overlapping calls it
     * holds whichever value was posted last, not a count of running requests.
     */
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    /**
     * Receives both server-side responseMessage text for non-"000" codes and exception messages,
     * so observers cannot tell the two sources apart.
     */
    private val _errorMessage = SingleLiveEvent<String>()
    val errorMessage: LiveData<String> = _errorMessage

    private val _occupationRes = MutableLiveData<OccupationRes>()
    val occupationRes: LiveData<OccupationRes> = _occupationRes

    private val _businessTypeRes = MutableLiveData<BusinessTypeRes>()
    val businessTypeRes: LiveData<BusinessTypeRes> = _businessTypeRes

    private val _walletPurposesRes = MutableLiveData<WalletPurposesRes>()
    val walletPurposesRes: LiveData<WalletPurposesRes> = _walletPurposesRes

    private val _countriesRes = MutableLiveData<CountriesRes>()
    val countriesRes: LiveData<CountriesRes> = _countriesRes

    private val _provinceRes = MutableLiveData<ProvinceRes>()
    val provinceRes: LiveData<ProvinceRes> = _provinceRes

    private val _nationalitiesRes = MutableLiveData<NationalitiesRes>()
    val nationalitiesRes: LiveData<NationalitiesRes> = _nationalitiesRes

    /**
     * Posts the parsed NationalitiesRes on success and also stores its nationalites list in
     * SessionHelper before posting, so the session value is set by the time observers are
     * notified.
     */
    @SuppressLint("NewApi")
    fun callNationality() {
        // Work runs on Dispatchers.IO, which is why every update below uses postValue; setValue
        // from a background thread would throw.
        viewModelScope.launch(Dispatchers.IO) {
            _loading.postValue(true)
            try {
                val jsonData = JSONObject()
                // The empty JSONObject is the request payload for every list call in this class;
                // none of the endpoints here are sent parameters.
                val apiManager = ApiManager("${ConfigManager.environmentUrl}${ApiService.GET_NATIONALITIES}", jsonData)
                val response = apiManager.execute()
                // JSONObject parsing throws JSONException on malformed text, which the catch below
                // turns into an error message.
                val responseData = JSONObject(response)
                NationalitiesRes.fromJsonObject(responseData).apply {
                    // Any code other than "000", including an empty one, takes the error branch
                    // and leaves the existing LiveData value unchanged.
                    if (baseResponse.responseCode == "000") {
                        SessionHelper.nationalities = nationalites
                        _nationalitiesRes.postValue(this)
                    } else {
                        _errorMessage.postValue(baseResponse.responseMessage)
                    }
                }
            } catch (e: Exception) {
                // Exceptions with a null message fall back to the literal "Unknown Error" so the
                // error observer never receives null.
                _errorMessage.postValue(e.message ?: "Unknown Error")
            } finally {
                // Runs after success, server error or exception alike, so the loading flag is
                // always cleared once this call ends.
                _loading.postValue(false)
            }
        }
    }

    /**
     * Same flow as callNationality but publishes only to occupationRes and writes nothing to
     * SessionHelper.
     */
    @SuppressLint("NewApi")
    fun callOccupation() {
        viewModelScope.launch(Dispatchers.IO) {
            _loading.postValue(true)
            try {
                val jsonData = JSONObject()
                val apiManager = ApiManager("${ConfigManager.environmentUrl}${ApiService.GET_OCCUPATIONS}", jsonData)
                val response = apiManager.execute()
                val responseData = JSONObject(response)
                OccupationRes.fromJsonObject(responseData).apply {
                    if (baseResponse.responseCode == "000") {
                        _occupationRes.postValue(this)
                    } else {
                        _errorMessage.postValue(baseResponse.responseMessage)
                    }
                }
            } catch (e: Exception) {
                _errorMessage.postValue(e.message ?: "Unknown Error")
            } finally {
                _loading.postValue(false)
            }
        }
    }

    /**
     * Same flow, publishing BusinessTypeRes to businessTypeRes on a "000" code, with no session
     * copy.
     */
    @SuppressLint("NewApi")
    fun callBusinessType() {
        viewModelScope.launch(Dispatchers.IO) {
            _loading.postValue(true)
            try {
                val jsonData = JSONObject()
                val apiManager = ApiManager("${ConfigManager.environmentUrl}${ApiService.GET_BUSINESSTYPE}", jsonData)
                val response = apiManager.execute()
                val responseData = JSONObject(response)
                BusinessTypeRes.fromJsonObject(responseData).apply {
                    if (baseResponse.responseCode == "000") {
                        _businessTypeRes.postValue(this)
                    } else {
                        _errorMessage.postValue(baseResponse.responseMessage)
                    }
                }
            } catch (e: Exception) {
                _errorMessage.postValue(e.message ?: "Unknown Error")
            } finally {
                _loading.postValue(false)
            }
        }
    }

    /**
     * Same flow for wallet purposes; the result is only kept in walletPurposesRes.
     */
    @SuppressLint("NewApi")
    fun callWalletPurpose() {
        viewModelScope.launch(Dispatchers.IO) {
            _loading.postValue(true)
            try {
                val jsonData = JSONObject()
                val apiManager = ApiManager("${ConfigManager.environmentUrl}${ApiService.GET_WALLETPURPOSE}", jsonData)
                val response = apiManager.execute()
                val responseData = JSONObject(response)
                WalletPurposesRes.fromJsonObject(responseData).apply {
                    if (baseResponse.responseCode == "000") {
                        _walletPurposesRes.postValue(this)
                    } else {
                        _errorMessage.postValue(baseResponse.responseMessage)
                    }
                }
            } catch (e: Exception) {
                _errorMessage.postValue(e.message ?: "Unknown Error")
            } finally {
                _loading.postValue(false)
            }
        }
    }

    /**
     * Same flow for countries; on success countriesList goes into SessionHelper.countries before
     * the response is posted.
     */
    @SuppressLint("NewApi")
    fun callCountries() {
        viewModelScope.launch(Dispatchers.IO) {
            _loading.postValue(true)
            try {
                val jsonData = JSONObject()
                val apiManager = ApiManager("${ConfigManager.environmentUrl}${ApiService.GET_COUNTRIES}", jsonData)
                val response = apiManager.execute()
                val responseData = JSONObject(response)
                CountriesRes.fromJsonObject(responseData).apply {
                    if (baseResponse.responseCode == "000") {
                        // Assigned before postValue, so an observer reacting to countriesRes can
                        // already read SessionHelper.countries.
                        SessionHelper.countries = countriesList
                        _countriesRes.postValue(this)
                    } else {
                        _errorMessage.postValue(baseResponse.responseMessage)
                    }
                }
            } catch (e: Exception) {
                _errorMessage.postValue(e.message ?: "Unknown Error")
            } finally {
                _loading.postValue(false)
            }
        }
    }

    /**
     * Same flow for provinces. It sends no country filter, so the whole province list comes back
     * in one response.
     */
    @SuppressLint("NewApi")
    fun callProvinces() {
        viewModelScope.launch(Dispatchers.IO) {
            _loading.postValue(true)
            try {
                val jsonData = JSONObject()
                val apiManager = ApiManager("${ConfigManager.environmentUrl}${ApiService.GET_PROVINCES}", jsonData)
                val response = apiManager.execute()
                val responseData = JSONObject(response)
                ProvinceRes.fromJsonObject(responseData).apply {
                    if (baseResponse.responseCode == "000") {
                        // Replaces any earlier SessionHelper.provinces value each time a "000"
                        // response arrives; a failed call leaves the previous list in place.
                        SessionHelper.provinces = provinceList
                        _provinceRes.postValue(this)
                    } else {
                        _errorMessage.postValue(baseResponse.responseMessage)
                    }
                }
            } catch (e: Exception) {
                _errorMessage.postValue(e.message ?: "Unknown Error")
            } finally {
                // Clears the shared loading flag even if another of these calls is still running.
                _loading.postValue(false)
            }
        }
    }
}
