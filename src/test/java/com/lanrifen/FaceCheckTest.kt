package com.lanrifen

import android.content.Intent
import android.view.View
import com.ccpp.gacsdk.R
import com.lanrifen.helper.SessionHelper
import com.lanrifen.helper.ZolozOCRHelper
import com.lanrifen.view.register.information.PersonalInformationActivity
import com.lanrifen.view.register.verifyIdentity.VerifyIdentityInstructionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.host.Device

@RunWith(RobolectricTestRunner::class)
class FaceCheckTest {
    @Test
    fun faceIsCapturedAndCheckedThenPersonalInformationOpens() {
        Sandbox.start()
        SessionHelper.email = "face${System.nanoTime()}@example.com"
        ZolozOCRHelper.base64FaceImage = ""
        val a = Robolectric.buildActivity(VerifyIdentityInstructionActivity::class.java).setup().get()
        a.findViewById<View>(R.id.btnAccept).performClick()
        var next: Intent? = null
        assertTrue(Device.waitFor { shadowOf(a).nextStartedActivity?.also { next = it } != null })
        assertEquals(PersonalInformationActivity::class.java.name, next!!.component!!.className)
        assertTrue(ZolozOCRHelper.base64FaceImage.isNotEmpty())
    }
}
