package com.lanrifen

import android.view.View
import android.widget.TextView
import com.ccpp.gacsdk.R
import com.lanrifen.customView.CustomPinView
import com.lanrifen.helper.SessionHelper
import com.lanrifen.model.base.BaseResponse
import com.lanrifen.model.register.infomation.RegisterRes
import com.lanrifen.utils.aesEncrypt
import com.lanrifen.view.register.comfirmpasscode.SetConfirmPasscodeActivity
import com.lanrifen.view.register.passcode.SetPasscodeActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
        val host = Sandbox.start()
        SessionHelper.email = "registered@example.com"
        SessionHelper.registerRes = RegisterRes(BaseResponse("000", "Success"), customerId = 123456, walletId = "W1")
        var result: JSONObject? = null
        GACSDKAPP.registerLiveness(host, "face") { result = it }
        assertTrue(Device.waitFor { shadowOf(host).nextStartedActivity != null })
        val set = Robolectric.buildActivity(SetPasscodeActivity::class.java).setup().get()
        set.findViewById<CustomPinView>(R.id.customPinView).type("111111")
        assertEquals("This passcode is weak. Please choose a stronger passcode.", popMessage())
        assertNull(shadowOf(set).nextStartedActivity)
        set.findViewById<CustomPinView>(R.id.customPinView).type("135792")
        val confirm = Sandbox.next<SetConfirmPasscodeActivity>(set)
        val pin = confirm.findViewById<CustomPinView>(R.id.customPinView)
        pin.type("135790")
        assertEquals("Passcode does not match. Please re-enter passcode.", popMessage())
        pin.type("135792")
        assertTrue(Device.waitFor { shownDialog()?.findViewById<TextView>(R.id.txtMessage)?.text.toString() == "Your register successful!" })
        assertEquals("135792".aesEncrypt(), StubServer.received["customers/set-passcode-by-email"]!!.getString("passcode"))
        shownDialog()!!.findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(Device.waitFor { result != null })
        assertEquals(123456, result!!.getInt("customerId"))
        assertTrue(confirm.isFinishing && set.isFinishing)
    }
}
