/*
 * Covers the Submit step on TabsActivity's workplace tab and how each outcome of its register call
 * is shown. submitOnWorkplace, also used by PasscodeTest, requests and verifies an OTP through api
 * and fills SessionHelper as the earlier steps would. It then calls registerLiveness, builds
 * TabsActivity, moves to the workplace tab and taps Submit. The tests check that a successful
 * register opens SetPasscodeActivity and sends the consent flags. They also check that error,
 * non-JSON, manual-approval and duplicate-email results each show a dialog, and that only the
 * final code reaches the host.
 */
package com.lanrifen

import android.app.Dialog
import android.widget.TextView
import com.ccpp.gacsdk.R
import com.lanrifen.configure.ConfigManager
import com.lanrifen.helper.SessionHelper
import com.lanrifen.model.consent.ConsentRes
import com.lanrifen.model.obj.RegisterInfoObj
import com.lanrifen.view.register.information.tabs.TabsActivity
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
import org.robolectric.shadows.ShadowDialog
import stubs.host.Device
import stubs.server.StubServer

/** The session as the earlier steps leave it (a real OTP through the stand-in), the host's registerLiveness call, then the tabs filled and Submit tapped. */
internal fun submitOnWorkplace(thai: Boolean, face: String, completion: (JSONObject?) -> Unit): TabsActivity {
    val host = Sandbox.start()
    val email = "r${System.nanoTime()}@example.com"
    // The OTP value used below is the last one StubServer's outbox holds for this email.
    val prefix = api("otp/request-otp-by-email", JSONObject().put("email", email)).getString("otpPrefix")
    val code = api("otp/verify-by-email", JSONObject().put("email", email).put("otpPrefix", prefix)
        .put("otpValue", StubServer.outbox[email]!!.last().getString("otpValue"))).getString("verificationCode")
    SessionHelper.email = email
    // Every consent is accepted except type CT04.
    SessionHelper.consents = ConsentRes.fromJsonObject(api("pdpa/consents")).consentList.onEach { it.acceptFlag = it.consentType != "CT04" }
    SessionHelper.isThai = thai
    SessionHelper.idCardImage = "Q0FSRA=="
    SessionHelper.registerRes = null
    SessionHelper.enableManualApproval = false
    SessionHelper.registerInfoObj = RegisterInfoObj(verificationCode = code, email = email, firstNameEN = "Somchai", dateOfBirth = "1990-03-15")
    loadRegions()
    GACSDKAPP.registerLiveness(host, face, completion)
    // The host starting a screen shows that registerLiveness has run; TabsActivity is then built
    // directly, not from that intent.
    check(Device.waitFor { shadowOf(host).nextStartedActivity != null })
    val tabs = Robolectric.buildActivity(TabsActivity::class.java).setup().get()
    toWorkplace(tabs).tap(R.id.btnSubmit)
    return tabs
}

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    private var result: JSONObject? = null

    /** The message dialog showing now, as "title: message". */
    private fun dialog(): String {
        var d: Dialog? = null
        // Polls because the register call answers asynchronously; only a showing dialog with a
        // txtMessage view counts.
        check(Device.waitFor { d = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<TextView>(R.id.txtMessage) != null }; d != null })
        return d!!.findViewById<TextView>(R.id.txtTitle).text.toString() + ": " + d!!.findViewById<TextView>(R.id.txtMessage).text
    }

    private fun ok() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnConfirm).performClick()

    @Test
    fun submitRegistersAndOpensSetPasscode() {
        val tabs = submitOnWorkplace(true, "FACE") { result = it }
        Sandbox.next<SetPasscodeActivity>(tabs)
        assertTrue(SessionHelper.registerRes!!.customerId!! > 0)
        assertTrue(SessionHelper.registerRes!!.maskedPan!!.contains("******"))
        val sent = StubServer.received["customers/register-by-thai-id-card"]!!.getJSONArray("consentList")
        // The order follows pdpa/consents, where CT04 comes third and is sent as declined.
        assertEquals(listOf(true, true, false), (0 until sent.length()).map { sent.getJSONObject(it).getBoolean("acceptFlag") })
    }

    @Test
    fun resultCodesShowTheApiMessageAndOtherCodesReachTheHost() {
        val tabs = submitOnWorkplace(false, "") { result = it }
        // With an empty face image the dialog is titled Error, and its message ends with the code
        // E17.
        assertEquals("Error: No face image to compare E17", dialog())
        ok()
        // The stand-in's consent page is HTML, as an error page would be.
        ConfigManager.environmentUrl = "https://test-api.example/stub/consents/1?page="
        tabs.supportFragmentManager.findFragmentByTag("f2")!!.tap(R.id.btnSubmit)
        // A body that is not JSON shows JSONException's message, and no loading dialog is left
        // behind.
        assertTrue(dialog().endsWith("cannot be converted to JSONObject"))
        assertFalse(loadingShown())
        ok()
        ConfigManager.environmentUrl = "https://test-api.example"
        // A face image is present from here on, so the next results come from the approval and
        // email checks.
        SessionHelper.customerImage = "FACE"
        SessionHelper.enableManualApproval = true
        tabs.supportFragmentManager.findFragmentByTag("f2")!!.tap(R.id.btnSubmit)
        assertTrue(dialog().startsWith("Waiting for approval: "))
        ok()
        SessionHelper.enableManualApproval = false
        tabs.supportFragmentManager.findFragmentByTag("f2")!!.tap(R.id.btnSubmit)
        assertEquals("Error: Email is already registered R03", dialog())
        // R03 reaches the host only after the dialog's OK, not while the dialog shows.
        assertNull(result)
        ok()
        Device.waitFor { result != null }
        assertEquals("R03", result!!.getString("responseCode"))
        // None of these results opens SetPasscodeActivity.
        assertNull(shadowOf(tabs).nextStartedActivity)
    }
}
