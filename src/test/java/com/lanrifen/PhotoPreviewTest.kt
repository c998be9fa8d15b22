/*
 * Checks OCRPreviewActivity within the host's registerWallet flow. Confirm is refused until both
 * the front and the back photo are present, and the back photo can be cleared with its close
 * button and retaken. Confirming saves the images in SessionHelper, reports 000 to the host, and
 * finishes both the preview and the ConsentActivity under it.
 */
package com.lanrifen

import android.view.View
import android.widget.ImageView
import com.ccpp.gacsdk.R
import com.lanrifen.helper.SessionHelper
import com.lanrifen.view.consent.ConsentActivity
import com.lanrifen.view.register.preview.OCRPreviewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.host.Device

@RunWith(RobolectricTestRunner::class)
class PhotoPreviewTest {
    @Test
    fun retakeClearAndConfirmReportToTheHostAndCloseTheScreens() {
        val host = Sandbox.start()
        var result: JSONObject? = null
        GACSDKAPP.registerWallet(host) { result = it }
        val consent = Sandbox.next<ConsentActivity>(host)
        // Set after ConsentActivity opens, so the preview starts as a Thai session with no images.
        SessionHelper.isThai = true
        SessionHelper.idCardImage = ""
        SessionHelper.laserIdCardTmage = ""
        val a = Robolectric.buildActivity(OCRPreviewActivity::class.java).setup().get()
        val confirm = a.findViewById<View>(R.id.confirmButton)
        val back = a.findViewById<ImageView>(R.id.imgBack)
        confirm.performClick()
        // Neither photo has been taken yet, so confirm is refused.
        assertEquals("Data is require.", popMessage())
        a.findViewById<View>(R.id.imgTakePhotoFront).performClick()
        val front = shoot(a)
        a.findViewById<View>(R.id.imgTakePhotoBack).performClick()
        shoot(a)
        assertNotNull(a.findViewById<ImageView>(R.id.imgFront).photo())
        assertNotNull(back.photo())
        // Clearing the back photo leaves only the front, so confirm is refused again below.
        a.findViewById<View>(R.id.viewCloseBack).performClick()
        assertNull(back.photo())
        assertEquals(View.GONE, a.findViewById<View>(R.id.viewCloseBack).visibility)
        confirm.performClick()
        assertEquals("Data is require.", popMessage())
        a.findViewById<View>(R.id.imgTakePhotoBack).performClick()
        val laser = shoot(a)
        confirm.performClick()
        // Saved before the screen reports success and closes.
        assertEquals(listOf(front, laser), listOf(SessionHelper.idCardImage, SessionHelper.laserIdCardTmage))
        assertTrue(Device.waitFor { result != null })
        assertEquals("000", result!!.getString("responseCode"))
        // Success finishes the preview and the consent screen alike.
        assertTrue(a.isFinishing && consent.isFinishing)
    }
}
