/*
 * Checks that a CustomPinView fills one dot per digit, reports each six-digit entry once through
 * onPinComplete, and can be edited with delete and clear. The type helper clicks buttons found by
 * name through R.id reflection, and filled() counts the dots whose background shares dot_filled's
 * constant state.
 */
package com.lanrifen

import android.view.View
import com.ccpp.gacsdk.R
import com.lanrifen.customView.CustomPinView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Taps the keys of [pin] (digits, "C" clear, "<" delete) as the person would. */
internal fun CustomPinView.type(pin: String) = pin.forEach {
    val key = when (it) { 'C' -> "buttonClear"; '<' -> "buttonDelete"; else -> "button$it" }
    findViewById<View>(R.id::class.java.getField(key).getInt(null)).performClick()
}

@RunWith(RobolectricTestRunner::class)
class CustomPinViewTest {
    @Test
    fun sixDigitsCompleteThePinDeleteAndClearEditIt() {
        val pin = CustomPinView(RuntimeEnvironment.getApplication())
        val done = mutableListOf<String>()
        pin.onPinComplete = { done += it }
        val filledDot = pin.context.getDrawable(R.drawable.dot_filled)!!.constantState
        val filled = { listOf(R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5, R.id.dot6)
            .count { pin.findViewById<View>(it).background?.constantState == filledDot } }
        pin.type("<12345")
        assertEquals(5, filled())
        pin.type("<")
        assertEquals(4, filled())
        // The 9 and 8 complete the PIN as 123498, but the 7 is not added, as the later "<0" yields
        // 123490.
        pin.type("987")
        assertEquals(listOf("123498"), done)
        assertEquals(6, filled())
        pin.type("<0")
        assertEquals(listOf("123498", "123490"), done)
        pin.type("C")
        assertEquals(0, filled())
        pin.type("555555")
        assertEquals("555555", done.last())
    }
}
