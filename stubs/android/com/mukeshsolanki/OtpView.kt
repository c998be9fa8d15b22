// Stand-in for the OTP input view of the com.mukeshsolanki OTP library: not the vendor's code.
// A plain text field; the screen only reads its text.
package com.mukeshsolanki

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class OtpView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
