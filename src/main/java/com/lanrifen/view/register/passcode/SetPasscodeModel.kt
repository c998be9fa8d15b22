/*
 * Holds loading and error-message state as LiveData, and only read-only LiveData views of the
 * private mutable fields are exposed to observers.
 */
package com.lanrifen.view.register.passcode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SetPasscodeModel : ViewModel() {

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = _loading

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> get() = _errorMessage


}
