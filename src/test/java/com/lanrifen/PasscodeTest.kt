/*
 * Follows the passcode steps after registration. A weak passcode is refused on
 * SetPasscodeActivity, and a different confirmation is refused on SetConfirmPasscodeActivity. A
 * match sends the AES-encrypted passcode and shows the success dialog; once that is confirmed, the
 * registration result goes to the host and both screens finish. Recreating the confirm screen
 * before OK checks that activation is not requested again and that the success dialog still shows.
 */
package com.lanrifen

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.ccpp.gacsdk.R
import com.lanrifen.customView.CustomPinView
import com.lanrifen.helper.SessionHelper
import com.lanrifen.utils.aesEncrypt
import com.lanrifen.view.register.comfirmpasscode.SetConfirmPasscodeActivity
import com.lanrifen.view.register.passcode.SetPasscodeActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.host.Device
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class PasscodeTest {
    @Test
    fun weakAndMismatchAreRefusedAMatchActivatesAndReportsToTheHost() {
        var result: JSONObject? = null
        // After Submit on the workplace tab, the next screen TabsActivity starts is
        // SetPasscodeActivity.
        val set = Sandbox.next<SetPasscodeActivity>(submitOnWorkplace(true, "RkFDRQ==") { result = it })
        set.findViewById<CustomPinView>(R.id.customPinView).type("111111")
        assertEquals("This passcode is weak. Please choose a stronger passcode.", popMessage())
        // A refused passcode starts no screen.
        assertNull(shadowOf(set).nextStartedActivity)
        set.findViewById<CustomPinView>(R.id.customPinView).type("135792")
        var intent: Intent? = null
        check(Device.waitFor { shadowOf(set).nextStartedActivity?.also { intent = it } != null })
        // The confirm screen is built from the exact intent that the set screen started, so it
        // receives the same extras.
        val screen = Robolectric.buildActivity(SetConfirmPasscodeActivity::class.java, intent).setup()
        val pin = screen.get().findViewById<CustomPinView>(R.id.customPinView)
        pin.type("135790")
        assertEquals("Passcode does not match. Please re-enter passcode.", popMessage())
        pin.type("135792")
        assertTrue(Device.waitFor { shownDialog()?.findViewById<TextView>(R.id.txtMessage)?.text.toString() == "Your register successful!" })
        // The server receives the passcode as aesEncrypt output, not as the plain digits.
        assertEquals("135792".aesEncrypt(), StubServer.received["customers/set-passcode-by-email"]!!.getString("passcode"))
        // A rotation before OK does not activate again; the unanswered success dialog shows again.
        StubServer.received.remove("customers/activate-by-email")
        val confirm = screen.recreate().get()
        assertFalse(Device.waitFor(3) { StubServer.received.containsKey("customers/activate-by-email") })
        shownDialog()!!.findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(Device.waitFor { result != null })
        assertEquals("000", result!!.getString("responseCode"))
        // customerId comes from the register response and the expected similarity from the sandbox
        // properties; the actual similarity is only checked to lie between 0 and 100.
        assertEquals(SessionHelper.registerRes!!.customerId, result!!.getInt("customerId"))
        assertEquals(StubServer.sandbox.getProperty("faceComparisonExpectedSilimilarity").toDouble(),
            result!!.getDouble("faceComparisonExpectedSilimilarity"), 0.0)
        assertTrue(result!!.getDouble("faceComparisonActualSimilarity") in 0.0..100.0)
        assertTrue(confirm.isFinishing && set.isFinishing)
    }
}
