/*
 * Callback pair for next and back button presses, each given an AddressType.
 */
package com.lanrifen.interfaceService

import com.lanrifen.enums.AddressType

interface ButtonClickListener {
    fun onNextButtonClicked(addressType: AddressType)
    fun onBackButtonClicked(addressType: AddressType)
}
