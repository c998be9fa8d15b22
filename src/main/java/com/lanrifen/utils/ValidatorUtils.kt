/*
 * Converts gender labels to one-letter codes and back, and checks form input. Each EditText check
 * clears the field's error first, then sets an error message and returns false when the text
 * fails. isWeakPasscode checks a plain string against a fixed set of patterns and touches no view.
 */
package com.lanrifen.utils

import android.widget.EditText
import com.lanrifen.helper.SessionHelper
import kotlin.text.Regex

class ValidatorUtils {
    companion object{

        private val EMAIL_REGEX = """^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\.[A-Za-z]{2,}${'$'}""".toRegex()

        /**
         * Any text other than the two labels, including an empty string, yields "M".
         */
        fun validateGender(gender: String): String{
            return when(gender){
                "Male"  -> "M"
                "Female" -> "F"
                else -> "M"
            }
        }

        /**
         * Reverses validateGender; any unknown code becomes "Male".
         */
        fun validateGenderConvert(gender: String): String{
            return when(gender){
                "M"  -> "Male"
                "F" -> "Female"
                else -> "Male"
            }
        }

        /**
         * The whole string must match, so leading or trailing spaces make it fail.
         */
        fun validateEmail(editText: EditText, email:String, errorMessage: String): Boolean{
            var valid = true
            editText.error = null
            if(!EMAIL_REGEX.matches(email)){
                editText.error = errorMessage
                valid = false

            }

            return valid
        }

        /**
         * The length check applies only when SessionHelper.isThai is true; otherwise any text is
         * valid. When it applies, exactly 13 characters are required.
         */
        fun isCitizenIDValid(editText: EditText,errorMessage: String): Boolean{
            var valid = true
            editText.error = null
            if(SessionHelper.isThai){
                if (editText.text.length < 13 || editText.text.length>13){
                    editText.error = errorMessage
                    valid = false
                }
            }
            return valid
        }

        fun isInputValid(editText: EditText, errorMessage: String): Boolean{
            var valid = true
            editText.error = null
            // The placeholder "- Please select -" also counts as empty, so a picker left at its
            // default fails.
            if (editText.text.isNullOrEmpty()|| editText.text.toString().equals("- Please select -")){
                editText.error = errorMessage
                valid = false
            }
            return valid
        }

        fun isPhoneNumberValid(editText: EditText, errorMessage: String): Boolean{
            var valid = true
            editText.error = null

            val phoneNumber = editText.text.toString()
            // Empty text gets this fixed message instead of errorMessage.
            if(phoneNumber.isEmpty()){
                editText.error = "Phone number is required"
                valid = false
            }else{
                // An optional leading 0, then 6, 8 or 9, then eight digits: "0812345678" and
                // "812345678" pass, "0712345678" fails.
                val phoneNumberRegex = "^(0?[689]\\d{8})$".toRegex()
                if(!phoneNumberRegex.matches(phoneNumber)){
                    editText.error = errorMessage
                    valid = false
                }
            }
            return valid
        }

        fun isWeakPasscode(passcode: String): Boolean {
            // containsMatchIn searches rather than matching the whole string. So a passcode is
            // weak if it is one digit repeated ("111111"), ends with a two-digit pair repeated
            // ("991212"), or contains any listed run anywhere.
            val weakRegexPattern = """^(\d)\1+$|123456|654321|123123|987654|(\d{2})\2+$""" // Use `"""` for better readability

            return try {
                val weakPasscodeRegex = Regex(weakRegexPattern)
                weakPasscodeRegex.containsMatchIn(passcode)
            } catch (e: Exception) {
                println("Invalid regex pattern: ${e.message}")
                false
            }
        }



    }
}
