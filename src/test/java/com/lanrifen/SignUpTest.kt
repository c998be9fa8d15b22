/*
 * Drives the sign-up flow end to end under Robolectric against the in-process stub API. Each test
 * starts the sandbox, types an address into SignUpActivity, submits it, and then follows the
 * screens that open. The expected OTP prefix and code are read back from StubServer.outbox for the
 * test's own address, so nothing is hard-coded.
 */
package com.lanrifen

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ccpp.gacsdk.R
import com.lanrifen.helper.SessionHelper
import com.lanrifen.view.register.instruction.InstructionActivity
import com.lanrifen.view.register.signup.SignUpActivity
import com.lanrifen.view.register.verifyotp.VerifyOTPActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.host.Device
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    /**
     * nanoTime gives each test instance a new address, which the stub does not know as a customer
     * and for which it has sent no OTP yet.
     */
    private val email = "t${System.nanoTime()}@example.com"
    /**
     * The most recent OTP message sent to the test's address. It throws if none has been sent.
     */
    private fun sent(key: String) = StubServer.outbox[email]!!.last().getString(key)
    private fun dialog() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.txtMessage)?.text?.toString()
    /**
     * Waits up to the default 20 seconds for the dialog to show the message. If it never does,
     * assertEquals reports the text that was actually shown.
     */
    private fun shows(message: String) = assertEquals(message, Device.waitFor { dialog() == message }.let { dialog() })

    /**
     * Calls Sandbox.start each time, so the SDK is set up again with a fresh token before every
     * submission.
     */
    private fun signUp(address: String): SignUpActivity {
        Sandbox.start()
        val screen = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.emailEditText).setText(address)
        screen.findViewById<Button>(R.id.btnSubmit).performClick()
        return screen
    }

    @Test
    fun emailIsRequiredKnownEmailIsRefusedNewEmailGetsAnOtp() {
        assertEquals("Email is required", signUp("").findViewById<EditText>(R.id.emailEditText).error)
        assertEquals("Invalid email format", signUp("someone").findViewById<EditText>(R.id.emailEditText).error)
        signUp("registered@example.com")
        shows("Already have an account?")
        val otp = Sandbox.next<VerifyOTPActivity>(signUp(email))
        assertEquals(email, otp.findViewById<TextView>(R.id.txtEmail).text.toString())
        assertEquals(sent("otpPrefix"), otp.findViewById<TextView>(R.id.otpPrefix).text.toString())
    }

    @Test
    fun wrongCodeShowsTheApiMessageResendRightCodeOpensInstructions() {
        val otp = Sandbox.next<VerifyOTPActivity>(signUp(email))
        // Cleared so the last assertion proves that a successful verification stores a new code.
        SessionHelper.verificationCode = ""
        val prefix = otp.findViewById<TextView>(R.id.otpPrefix)
        val code = otp.findViewById<EditText>(R.id.otpView)
        // Picks a code that always differs from the issued one, for example 000001 when the stub
        // sent 000000.
        code.setText(if (sent("otpValue") == "000000") "000001" else "000000")
        otp.findViewById<Button>(R.id.verifyOTPButton).performClick()
        shows("Invalid OTP")
        otp.findViewById<Button>(R.id.resendOTPButton).performClick()
        // The resend must add a second outbox entry and the screen must show its new prefix before
        // the new code is typed.
        assertTrue(Device.waitFor { StubServer.outbox[email]!!.size == 2 && prefix.text.toString() == sent("otpPrefix") })
        code.setText(sent("otpValue"))
        otp.findViewById<Button>(R.id.verifyOTPButton).performClick()
        Sandbox.next<InstructionActivity>(otp)
        assertTrue(SessionHelper.verificationCode.isNotEmpty())
    }
}
