/*
 * Walks the document photo flow from InstructionActivity: choosing Thai ID or passport, the camera
 * permission request, capture through CameraUtil, and the handoff to OCRPreviewActivity with the
 * images saved in SessionHelper. The top-level helpers, shared with other tests, find the SDK's
 * message dialog by its txtMessage view, read and dismiss it, or spot a dialog without one. shoot
 * follows the chain of started activities: it plays the camera app's reply into CameraUtil, then
 * forwards CameraUtil's result to the screen that asked. The Thai case expects two shots, front
 * then back, and the passport case expects one.
 */
package com.lanrifen

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ccpp.gacsdk.R
import com.lanrifen.helper.SessionHelper
import com.lanrifen.utils.CameraUtil
import com.lanrifen.view.register.instruction.InstructionActivity
import com.lanrifen.view.register.preview.OCRPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The SDK's custom dialog showing last, if any. */
internal fun shownDialog(): Dialog? =
    ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.txtMessage) != null }

/** The message of the dialog showing, which the person then closes. */
internal fun popMessage(): String? = shownDialog()?.run { dismiss(); findViewById<TextView>(R.id.txtMessage).text.toString() }

/** Whether a dialog without a message, such as the loading view, is showing. */
internal fun loadingShown() = ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.txtMessage) == null }

/** The photo an image view shows, if any. */
internal fun ImageView.photo() = (drawable as BitmapDrawable?)?.bitmap

/** Answers [from]'s camera screen as the device's camera app would, with [photo] or cancelled; returns the base64 it gets back. */
internal fun shoot(from: Activity, photo: Bitmap? = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)): String? {
    // The intent the screen started for a result, used to build CameraUtil.
    val ask = shadowOf(from).nextStartedActivityForResult.intent
    val camera = Robolectric.buildActivity(CameraUtil::class.java, ask).setup().get()
    val app = shadowOf(camera).nextStartedActivityForResult.intent
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, app.action)
    shadowOf(camera).receiveResult(app, if (photo == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, Intent().putExtra("data", photo))
    shadowOf(from).receiveResult(ask, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
    // Null when CameraUtil set no result intent or no photo_base64 extra, as after the cancel in
    // passportTakesOnePhotoAfterDenialAndCancel.
    return shadowOf(camera).resultIntent?.getStringExtra("photo_base64")
}

@RunWith(RobolectricTestRunner::class)
class DocumentPhotoTest {
    /**
     * Checks that the pending request asks for CAMERA alone. On GRANTED it also grants the
     * permission at the application level, so later permission checks agree with the answer, and
     * then it delivers the answer to the activity.
     */
    private fun answerCamera(a: Activity, answer: Int) = shadowOf(a).lastRequestedPermission.let {
        assertEquals(CAMERA, it.requestedPermissions.single())
        if (answer == PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA)
        a.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(answer))
    }

    @Test
    fun thaiIdTakesFrontAndBackThenPreview() {
        val a = Robolectric.buildActivity(InstructionActivity::class.java).setup().get()
        val thai = a.findViewById<ImageView>(R.id.imageThai)
        val passport = a.findViewById<ImageView>(R.id.imageNonThai)
        a.findViewById<View>(R.id.radioNonThai).performClick()
        // The unselected option's image gets a color filter and the selected one gets none.
        assertNotNull(thai.colorFilter); assertNull(passport.colorFilter)
        a.findViewById<View>(R.id.radioThai).performClick()
        assertNull(thai.colorFilter); assertNotNull(passport.colorFilter)
        a.findViewById<View>(R.id.submitButton).performClick()
        answerCamera(a, PERMISSION_GRANTED)
        val front = shoot(a)
        // The first shot is saved as the front and the second as the laser side, as the
        // SessionHelper assertion below shows.
        val back = shoot(a)
        val preview = Sandbox.next<OCRPreviewActivity>(a)
        assertEquals(listOf(front, back), listOf(SessionHelper.idCardImage, SessionHelper.laserIdCardTmage))
        // The back image is the 4×3 bitmap that shoot creates, so its height is 3.
        assertEquals(3, preview.findViewById<ImageView>(R.id.imgBack).photo()!!.height)
    }

    @Test
    fun passportTakesOnePhotoAfterDenialAndCancel() {
        // Emptied first, so the cancel below can be seen to leave it empty.
        SessionHelper.passportImage = ""
        val a = Robolectric.buildActivity(InstructionActivity::class.java).setup().get()
        a.findViewById<View>(R.id.radioNonThai).performClick()
        val submit = a.findViewById<View>(R.id.submitButton)
        submit.performClick()
        answerCamera(a, PERMISSION_DENIED)
        assertEquals("Camera permission is required to take a photo.", popMessage())
        submit.performClick()
        answerCamera(a, PERMISSION_GRANTED)
        // A cancelled capture yields no base64 and saves nothing.
        assertNull(shoot(a, null))
        assertEquals("", SessionHelper.passportImage)
        submit.performClick()
        val photo = shoot(a)
        val preview = Sandbox.next<OCRPreviewActivity>(a)
        assertEquals(photo, SessionHelper.passportImage)
        assertEquals("Take a Passport", preview.findViewById<TextView>(R.id.txtTitleTakePhoto).text.toString())
        // A passport has one side, so the laser ID group is hidden.
        assertEquals(View.GONE, preview.findViewById<View>(R.id.viewLaserIDGroup).visibility)
    }
}
