/*
 * Checks the ValidatorUtils rules on one EditText under Robolectric. check() sets the text, runs a
 * rule and returns "result error", so each assertion pins both the boolean and the error left on
 * the field ("null" when none is set).
 */
package com.lanrifen

import android.widget.EditText
import com.lanrifen.helper.SessionHelper
import com.lanrifen.utils.ValidatorUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ValidatorUtilsTest {
    private val field = EditText(RuntimeEnvironment.getApplication())
    private fun check(text: String, rule: (EditText) -> Boolean) = field.run { setText(text); "${rule(this)} $error" }

    @Test
    fun phoneNumbers() {
        // Ten-digit numbers starting 08 pass, as do nine-digit numbers starting 9. A number
        // starting 07, or one with 9 or 11 digits, fails with the given message. An empty field
        // gets its own fixed message instead.
        val phone = { e: EditText -> ValidatorUtils.isPhoneNumberValid(e, "bad") }
        assertEquals("false Phone number is required", check("", phone))
        assertEquals("true null", check("0812345678", phone))
        assertEquals("true null", check("912345678", phone))
        assertEquals("false bad", check("0712345678", phone))
        assertEquals("false bad", check("081234567", phone))
        assertEquals("false bad", check("08123456789", phone))
    }

    @Test
    fun citizenIdHasThirteenCharactersOnlyForThais() {
        val id = { e: EditText -> ValidatorUtils.isCitizenIDValid(e, "bad") }
        // SessionHelper.isThai is shared state. The 13-character rule applies only while it is
        // true, and this test leaves it false.
        SessionHelper.isThai = true
        assertEquals("false bad", check("123456789012", id))
        assertEquals("true null", check("1234567890123", id))
        assertEquals("false bad", check("12345678901234", id))
        SessionHelper.isThai = false
        assertEquals("true null", check("P123", id))
    }

    @Test
    fun requiredFields() {
        val required = { e: EditText -> ValidatorUtils.isInputValid(e, "needed") }
        assertEquals("false needed", check("", required))
        // The unselected placeholder text is refused just like an empty field.
        assertEquals("false needed", check("- Please select -", required))
        assertEquals("true null", check("Bangkok", required))
    }

    @Test
    fun weakPasscodes() {
        // The passcode is passed as the assertion message, so a failure names the input that
        // broke.
        for (weak in listOf("111111", "123456", "654321", "123123", "987654", "451212"))
            assertEquals(weak, true, ValidatorUtils.isWeakPasscode(weak))
        for (strong in listOf("135790", "102938", "121314"))
            assertEquals(strong, false, ValidatorUtils.isWeakPasscode(strong))
    }
}
