/*
 * Exercises PersonalInformationActivity as the host's registerLiveness opens it on a Thai session.
 * open waits until the view model holds the nationality, occupation, business type, wallet
 * purpose, country and province lists. fill enters valid values for everything but the wallet
 * purpose and the Thai last name, some of them mixed with characters the fields strip. submit taps
 * Submit and returns the class of any screen started, or null. The tests cover pickers tapped
 * before their lists load, field filtering, the order of validation errors, the Others
 * description, the saved RegisterInfoObj, and the back confirmation that reports 997 to the host.
 */
package com.lanrifen

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.ccpp.gacsdk.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanrifen.configure.ConfigManager
import com.lanrifen.helper.SessionHelper
import com.lanrifen.utils.aesEncrypt
import com.lanrifen.view.register.information.PersonalInformationActivity
import com.lanrifen.view.register.information.PersonalInformationModel
import com.lanrifen.view.register.information.tabs.TabsActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.host.Device

@RunWith(RobolectricTestRunner::class)
class PersonalInformationTest {
    /**
     * Set by the host callback passed to registerLiveness in open.
     */
    private var result: JSONObject? = null
    private lateinit var screen: PersonalInformationActivity

    private fun edt(id: Int) = screen.findViewById<EditText>(id)

    /** The host's registerLiveness call on a Thai session; waits for the six lists to arrive through the API. */
    private fun open() {
        val host = Sandbox.start()
        SessionHelper.apply { isThai = true; verificationCode = "VC1"; ocrDataInfoObj = null; registerInfoObj = null }
        GACSDKAPP.registerLiveness(host, "FACE") { result = it }
        screen = Sandbox.next(host)
        val vm = ViewModelProvider(screen)[PersonalInformationModel::class.java]
        // Every list must be non-null before a picker can be used, as
        // listPickersDoNothingUntilTheirListsHaveLoaded shows.
        check(Device.waitFor { listOf(vm.nationalitiesRes, vm.occupationRes, vm.businessTypeRes, vm.walletPurposesRes, vm.countriesRes, vm.provinceRes).all { it.value != null } })
        settle()
    }

    /** Everything valid but the wallet purpose and the Thai last name. */
    private fun fill() {
        // Mixed scripts and digits test the filters: registerLivenessCollectsDetailsAndOpensTabs
        // shows "A1" dropped from the Thai name and "1ก" from the English one.
        edt(R.id.edtThaiFirstName).setText("สม ชายA1")
        edt(R.id.edtEnglishFirstName).setText("Som chai1ก")
        edt(R.id.edtEnglishLastName).setText("Jaidee")
        edt(R.id.edtThaiID).setText("1234567890123")
        // The dashes do not reach the saved value, which is ME1234567890 after aesEncrypt.
        edt(R.id.edtLaserID).setText("ME1-2345678-90")
        edt(R.id.edtMobileNumber).setText("0812345678")
        pick(edt(R.id.edtGender), screen.supportFragmentManager, "Female")
        pick(edt(R.id.edtOccupation), screen.supportFragmentManager, "Student")
        pick(edt(R.id.edtBusinessType), screen.supportFragmentManager, "Retail")
        // The date picker's month is zero-based, so updateDate(1990, 2, 15) becomes 1990-03-15.
        edt(R.id.edtDateOfBirth).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(1990, 2, 15); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        settle()
    }

    private fun submit(): Any? {
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        // A refused form starts nothing, so this returns null; otherwise it returns the started
        // activity's class name.
        return shadowOf(screen).nextStartedActivity?.component?.className
    }

    @Test
    fun listPickersDoNothingUntilTheirListsHaveLoaded() {
        Sandbox.start()
        SessionHelper.apply { isThai = true; ocrDataInfoObj = null; registerInfoObj = null }
        // With this token the test waits for the error dialog, then taps pickers whose lists never
        // arrived.
        ConfigManager.accessToken = "expired"
        screen = Robolectric.buildActivity(PersonalInformationActivity::class.java).setup().get()
        check(Device.waitFor { shownDialog() != null })
        for (id in listOf(R.id.edtOccupation, R.id.edtBusinessType, R.id.edtWalletPurpose)) edt(id).performClick()
        assertTrue(screen.supportFragmentManager.fragments.none { it is BottomSheetDialogFragment })
    }

    @Test
    fun registerLivenessCollectsDetailsAndOpensTabs() {
        open()
        // An empty form is refused, and the error shows on the English first name.
        assertNull(submit())
        assertEquals("English FirstName is required", edt(R.id.edtEnglishFirstName).error)
        fill()
        assertEquals("Som chai", edt(R.id.edtEnglishFirstName).text.toString())
        assertEquals("สม ชาย", edt(R.id.edtThaiFirstName).text.toString())
        assertEquals("1990-03-15", edt(R.id.edtDateOfBirth).text.toString())
        edt(R.id.edtThaiLastName).setText("ใจดี")
        pick(edt(R.id.edtWalletPurpose), screen.supportFragmentManager, "Shopping")
        assertEquals(TabsActivity::class.java.name, submit())
        SessionHelper.registerInfoObj!!.run {
            // The Thai session saves mobile country 66 and nationality TH, Female is saved as F,
            // and the picker choices are saved as ids: Student is 5, and the business type and
            // wallet purpose are each 1.
            assertEquals(listOf("VC1", "66", "TH", "F", 5, 1, 1, "Shopping", "1990-03-15", "ME1234567890".aesEncrypt()),
                listOf(verificationCode, mobileCountry, nationalityCode, gender, occupationId, businessTypeId, walletPurposeId, walletPurposeText, dateOfBirth, laserId))
        }
        screen.findViewById<View>(R.id.backButton).performClick()
        // Leaving through back needs the confirm dialog; confirming reports responseCode 997 to
        // the host and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        Device.waitFor { result != null }
        assertEquals("997", result?.getString("responseCode"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun othersNeedsADescriptionAndThaiChecksComeLast() {
        open()
        fill()
        pick(edt(R.id.edtWalletPurpose), screen.supportFragmentManager, "Others")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.viewWalletPurPoseDescription).visibility)
        // The description error shows first, and the Thai last name error only after it is fixed.
        assertNull(submit())
        assertEquals("WalletPurpose Description is required", edt(R.id.edtWalletPurposeDescription).error)
        edt(R.id.edtWalletPurposeDescription).setText("Savings")
        assertNull(submit())
        assertEquals("Thai LastName is required", edt(R.id.edtThaiLastName).error)
        edt(R.id.edtThaiLastName).setText("ใจดี")
        assertEquals(TabsActivity::class.java.name, submit())
        // Others is saved as walletPurposeId 9, with the typed description as its text.
        assertEquals(listOf(9, "Savings"), SessionHelper.registerInfoObj!!.run { listOf(walletPurposeId, walletPurposeText) })
    }
}
