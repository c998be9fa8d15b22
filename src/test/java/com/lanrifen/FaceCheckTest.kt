/*
 * Checks that accepting on VerifyIdentityInstructionActivity captures a face, sends it for a check
 * and opens PersonalInformationActivity. It then checks that recreating the screen repeats neither
 * the capture nor the navigation. Device.waitFor returns whether its condition became true, so
 * assertFalse with the short limit asserts that nothing happened in that time.
 */
package com.lanrifen

import android.content.Intent
import android.view.View
import com.ccpp.gacsdk.R
import com.lanrifen.helper.SessionHelper
import com.lanrifen.helper.ZolozOCRHelper
import com.lanrifen.view.register.information.PersonalInformationActivity
import com.lanrifen.view.register.verifyIdentity.VerifyIdentityInstructionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.host.Device
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class FaceCheckTest {
    @Test
    fun faceIsCapturedAndCheckedThenPersonalInformationOpens() {
        Sandbox.start()
        // nanoTime makes the email differ from run to run.
        SessionHelper.email = "face${System.nanoTime()}@example.com"
        // Emptied first, so the isNotEmpty check proves this run set it.
        ZolozOCRHelper.base64FaceImage = ""
        val screen = Robolectric.buildActivity(VerifyIdentityInstructionActivity::class.java).setup()
        val a = screen.get()
        a.findViewById<View>(R.id.btnAccept).performClick()
        var next: Intent? = null
        assertTrue(Device.waitFor { shadowOf(a).nextStartedActivity?.also { next = it } != null })
        assertEquals(PersonalInformationActivity::class.java.name, next!!.component!!.className)
        assertTrue(ZolozOCRHelper.base64FaceImage.isNotEmpty())
        // A rotation afterwards starts no capture and opens no screen again.
        StubServer.received.remove("zoloz/face-capture/check-result")
        screen.recreate()
        assertFalse(Device.waitFor(3) { shadowOf(a).nextStartedActivity != null || StubServer.received.containsKey("zoloz/face-capture/check-result") })
    }
}
