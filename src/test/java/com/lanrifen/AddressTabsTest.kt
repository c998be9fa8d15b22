/*
 * Robolectric tests of the Address, Mailing and Workplace tabs, driven through their real views
 * after Sandbox.start(), plus helpers that other tests share. The helpers tap a field, wait for
 * its bottom sheet and lay out the sheet's RecyclerView so its rows exist. They then pick a row by
 * title and wait until every dialog has closed. loadRegions must run before TabsActivity is built,
 * because it fills the SessionHelper country and province lists the tabs read.
 * SessionHelper.isThai chooses the path: Thai picks province, district and sub-district, while the
 * other path picks a country and types a state.
 */
package com.lanrifen

import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.ccpp.gacsdk.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanrifen.configure.ConfigManager
import com.lanrifen.helper.SessionHelper
import com.lanrifen.model.register.region.countries.CountriesRes
import com.lanrifen.model.register.region.province.ProvinceRes
import com.lanrifen.service.ApiManager
import com.lanrifen.view.register.information.tabs.AddressFragment
import com.lanrifen.view.register.information.tabs.MailingFragment
import com.lanrifen.view.register.information.tabs.TabsActivity
import com.lanrifen.view.register.information.tabs.WorkplaceFragment
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.host.Device

/** An API call as the SDK makes it, through ApiManager's envelope. */
internal fun api(path: String, body: JSONObject = JSONObject()) =
    JSONObject(runBlocking { ApiManager("https://test-api.example/gac/api/v2.3/$path", body).execute()!! })

/** Waits until no dialog (loading, sheet or message) is showing. */
internal fun settle() = check(Device.waitFor {
    // Runs the main looper 50 ms at a time, so posted and delayed work can run between checks.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    // A dialog that was shown and later dismissed stays in getShownDialogs, which is why the
    // isShowing filter is needed.
    ShadowDialog.getShownDialogs().none { it.isShowing }
}) { "a dialog stays open" }

internal fun Fragment.edt(id: Int): EditText = requireView().findViewById(id)

/** Taps [field] and returns the view of the bottom sheet it opens in [fm]. */
internal fun sheet(field: View, fm: FragmentManager): View {
    field.performClick()
    var view: View? = null
    // Takes the last BottomSheetDialogFragment in fm, so an older sheet that is still attached is
    // not returned. The fragment's view stays null until it has been created, which is why the
    // loop waits for it.
    check(Device.waitFor { view = fm.fragments.filterIsInstance<BottomSheetDialogFragment>().lastOrNull()?.view; view != null }) { "no sheet" }
    return view!!
}

/** The rows a sheet shows. */
internal fun rows(sheet: View): List<View> {
    val list = sheet.findViewById<RecyclerView>(R.id.recyclerView)
    // A RecyclerView makes no child rows until it is measured and laid out. A width of 1080 px
    // with unbounded height lets the rows be laid out without a screen height cutting them off.
    list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
    list.layout(0, 0, 1080, list.measuredHeight)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

internal fun View.title() = findViewById<TextView>(R.id.txtTitle).text.toString()

/** Opens the sheet of [field], types [search] if given, and taps the row [text]. */
internal fun pick(field: View, fm: FragmentManager, text: String, search: String? = null) {
    val sheet = sheet(field, fm)
    // The search text goes in before the rows are read, so only the filtered rows are laid out.
    search?.let { sheet.findViewById<EditText>(R.id.edtSearch).setText(it) }
    // first throws NoSuchElementException when no row has exactly that title, so the test fails at
    // this point.
    rows(sheet).first { it.title() == text }.performClick()
    // Waits for the sheet, and any loading dialog the pick opened, to close before the next step.
    settle()
}

/** The country and province lists as the personal information screen leaves them. */
internal fun loadRegions() {
    // Both lists come back through ApiManager's encrypted envelope. The provinces come from the
    // masterdata/provinces/th path.
    SessionHelper.countries = CountriesRes.fromJsonObject(api("masterdata/countries")).countriesList
    SessionHelper.provinces = ProvinceRes.fromJsonObject(api("masterdata/provinces/th")).provinceList
}

/**
 * The cast to T is unchecked, so a wrong type argument fails only where the caller uses the page.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : Fragment> TabsActivity.page(i: Int): T {
    var page: Fragment? = null
    // Pages are found by tags of the form f0, f1, f2. A page counts only once its view exists and
    // the pager shows it, so a page the pager created ahead of time is not returned early.
    check(Device.waitFor { page = supportFragmentManager.findFragmentByTag("f$i")?.takeIf { it.view != null && viewPager.currentItem == i }; page != null }) { "no page $i" }
    return page as T
}

internal fun Fragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()

/** Fills Address as a person does (Thai: province, district, sub-district) and taps Next. */
internal fun fillAddress(tabs: TabsActivity) {
    val address = tabs.page<AddressFragment>(0)
    address.edt(R.id.edtIDCardAddress).setText("1 Rama IV Road")
    // Each Thai level is picked in order, because the district and sub-district sheets need the
    // level above them.
    if (SessionHelper.isThai) {
        pick(address.edt(R.id.edtProvinces), address.childFragmentManager, "Bangkok")
        pick(address.edt(R.id.edtDistrict), address.childFragmentManager, "Pathum Wan")
        pick(address.edt(R.id.edtSubDistrict), address.childFragmentManager, "Lumphini")
    } else {
        pick(address.edt(R.id.edtCountry), address.childFragmentManager, "Japan")
        address.edt(R.id.edtState).setText("Tokyo")
    }
    // Seven digits are typed, but the first test expects 10330 to be stored, so the Thai field
    // keeps only the first five characters.
    address.edt(R.id.edtZipCode).setText("1033099")
    address.tap(R.id.btnNext)
}

/** Address, then Mailing "same as address"; returns Workplace filled with a Japanese address. */
internal fun toWorkplace(tabs: TabsActivity): WorkplaceFragment {
    fillAddress(tabs)
    val mailing = tabs.page<MailingFragment>(1)
    // With "same as address" ticked, Mailing takes the Address values; the first test compares
    // them field by field.
    mailing.tap(R.id.checkBoxUseSameAddress)
    mailing.tap(R.id.btnNext)
    val work = tabs.page<WorkplaceFragment>(2)
    work.edt(R.id.edtWorkplaceName).setText("Acme")
    work.edt(R.id.edtWorkplaceAddress).setText("2 Ginza")
    // The search JAP narrows the country sheet before Japan is tapped, which checks that a
    // filtered row can still be picked.
    pick(work.edt(R.id.edtCountry), work.childFragmentManager, "Japan", "JAP")
    work.edt(R.id.edtState).setText("Tokyo")
    // Eleven characters are typed; the first test expects the field to keep ten, 104-0061-9.
    work.edt(R.id.edtZipCode).setText("104-0061-99")
    return work
}

@RunWith(RobolectricTestRunner::class)
class AddressTabsTest {
    @Test
    fun addressesFromTheApiReachTheWorkplaceTab() {
        Sandbox.start()
        SessionHelper.isThai = true
        loadRegions()
        val tabs = Robolectric.buildActivity(TabsActivity::class.java).setup().get()
        val work = toWorkplace(tabs)
        SessionHelper.addressObj!!.run {
            // Each name picked in a sheet is stored together with its id from the region lists,
            // for example Bangkok with 10 and Lumphini with 100704, plus THA for Thailand.
            assertEquals(listOf("THA", 10, "Bangkok", 1007, "Pathum Wan", 100704, "Lumphini", "10330"),
                listOf(countryId, stateId, state, districtId, district, subDistrictId, subDistrict, postalCode))
        }
        assertEquals(SessionHelper.addressObj!!.run { listOf(address1, countryId, stateId, districtId, subDistrictId, postalCode) },
            SessionHelper.mailingObj!!.run { listOf(address1, countryId, stateId, districtId, subDistrictId, postalCode) })
        // Workplace has a Japanese country, so its Thai state fields stay hidden.
        assertEquals(View.GONE, work.requireView().findViewById<View>(R.id.viewStateThai).visibility)
        assertEquals("104-0061-9", work.edt(R.id.edtZipCode).text.toString())
        assertTrue(work.isInputValid())
    }

    @Test
    fun aNewProvinceDropsTheOldDistrictsAndLeavingStopsTheirRequests() {
        Sandbox.start()
        SessionHelper.isThai = true
        loadRegions()
        val screen = Robolectric.buildActivity(TabsActivity::class.java).setup()
        val tabs = screen.get()
        fun changeProvince(page: Fragment) {
            val fm = page.childFragmentManager
            pick(page.edt(R.id.edtProvinces), fm, "Bangkok")
            pick(page.edt(R.id.edtDistrict), fm, "Pathum Wan")
            pick(page.edt(R.id.edtSubDistrict), fm, "Lumphini")
            pick(page.edt(R.id.edtProvinces), fm, "Chiang Mai")
            page.tap(R.id.edtSubDistrict)
            // The message about District shows that choosing Chiang Mai cleared the district and
            // sub-district picked for Bangkok.
            assertEquals("Please select District", popMessage())
        }
        changeProvince(tabs.page<AddressFragment>(0))
        fillAddress(tabs)
        val mailing = tabs.page<MailingFragment>(1)
        // Mailing has its own province, district and sub-district, so the same check runs there
        // after Address is valid.
        changeProvince(mailing)
        // The district request then fails after the screen has gone; that must not crash the app.
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // This handler collects any exception that reaches the thread, instead of letting it end
        // the run, so a late crash shows up in crashes.
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // With this token the district request for Phuket fails, just as ApiManagerTest shows
            // an expired token returning E01.
            ConfigManager.accessToken = "expired"
            rows(sheet(mailing.edt(R.id.edtProvinces), mailing.childFragmentManager)).first { it.title() == "Phuket" }.performClick()
            // The activity is destroyed while that request may still be running.
            screen.pause().stop().destroy()
            // The wait gives a late failure time to arrive. Its result is ignored, because no
            // crash at all is the passing outcome.
            Device.waitFor(3) { crashes.isNotEmpty() }
        } finally {
            // Restores the previous handler even when a step throws, so later tests are not
            // affected.
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun eachTabIsCheckedBeforeTheNext() {
        Sandbox.start()
        SessionHelper.isThai = true
        loadRegions()
        val tabs = Robolectric.buildActivity(TabsActivity::class.java).setup().get()
        val address = tabs.page<AddressFragment>(0)
        // Next on an empty form reports only the first missing field; the province error appears
        // only after the address is typed.
        address.tap(R.id.btnNext)
        assertEquals("ID Card Address is required", address.edt(R.id.edtIDCardAddress).error)
        address.edt(R.id.edtIDCardAddress).setText("1 Rama IV Road")
        address.tap(R.id.btnNext)
        assertEquals("Provinces is required", address.edt(R.id.edtProvinces).error)
        // Tapping district before any province opens a message dialog instead of a sheet, and
        // Confirm closes it.
        address.tap(R.id.edtDistrict)
        ShadowDialog.getLatestDialog().run {
            assertEquals("Please select Province", findViewById<TextView>(R.id.txtMessage).text.toString())
            findViewById<View>(R.id.btnConfirm).performClick()
        }
        // A jump straight to Workplace is refused while Address is invalid, so the pager stays on
        // page 0.
        tabs.viewPager.currentItem = 2
        assertEquals(0, tabs.viewPager.currentItem)
        fillAddress(tabs)
        val mailing = tabs.page<MailingFragment>(1)
        mailing.tap(R.id.btnNext)
        assertEquals("ID Card Address is required", mailing.edt(R.id.edtMailingAddress).error)
        // The same guard applies from Mailing: Address is valid but Mailing is empty, so the pager
        // stops at page 1.
        tabs.viewPager.currentItem = 2
        assertEquals(1, tabs.viewPager.currentItem)
    }
}
