/*
 * Checks the searchable bottom sheets of two screens: nationality on the personal information
 * screen, which registerLiveness opens, and country on the Address tab. The search helper types a
 * query, reads the rows, and checks that the No result label shows exactly when no row is left.
 */
package com.lanrifen

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ccpp.gacsdk.R
import com.lanrifen.helper.SessionHelper
import com.lanrifen.view.register.information.PersonalInformationActivity
import com.lanrifen.view.register.information.tabs.AddressFragment
import com.lanrifen.view.register.information.tabs.TabsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.host.Device

@RunWith(RobolectricTestRunner::class)
class BottomSheetSearchTest {
    /** Types [query] into the sheet's search; the rows shown, or "No result" when none. */
    private fun search(sheet: View, query: String): List<String> {
        sheet.findViewById<EditText>(R.id.edtSearch).setText(query)
        val shown = rows(sheet).map { it.title() }
        assertEquals(shown.isEmpty(), sheet.findViewById<View>(R.id.txtNoResult).visibility == View.VISIBLE)
        return shown.ifEmpty { listOf("No result") }
    }

    @Test
    fun searchMatchesEnglishNamesOnlyAndHighlightsTheMatch() {
        val host = Sandbox.start()
        // Clearing these session values makes the screen start fresh and load the nationalities
        // itself, which the wait below depends on.
        SessionHelper.apply { isThai = false; nationalities = null; ocrDataInfoObj = null; registerInfoObj = null }
        GACSDKAPP.registerLiveness(host, "FACE") { }
        val screen = Sandbox.next<PersonalInformationActivity>(host)
        check(Device.waitFor { SessionHelper.nationalities != null })
        settle()
        val nationality = sheet(screen.findViewById(R.id.edtNationality), screen.supportFragmentManager)
        // Matching ignores case, so rI finds both British and American.
        assertEquals(listOf("British", "American"), search(nationality, "rI"))
        val span = (rows(nationality)[1].findViewById<TextView>(R.id.txtTitle).text as Spanned)
            .let { t -> t.getSpans(0, t.length, ForegroundColorSpan::class.java).map { t.getSpanStart(it) to t.getSpanEnd(it) } }
        // The highlight covers only the matched text: in American, characters 3 to 5 are "ri".
        assertEquals(listOf(3 to 5), span)
        // Codes and Thai names are not searched; only English names match.
        for (q in listOf("GB", "ไทย")) assertEquals(listOf("No result"), search(nationality, q))
        // An empty query shows the whole list again, which here is five nationalities.
        assertEquals(5, search(nationality, "").size)
        assertEquals(listOf("Burmese"), search(nationality, "bur"))
        // Row 0 is the only row left after the search for bur.
        rows(nationality)[0].performClick()
        settle()
        assertEquals("Burmese", screen.findViewById<EditText>(R.id.edtNationality).text.toString())

        loadRegions()
        val address = Robolectric.buildActivity(TabsActivity::class.java).setup().get().page<AddressFragment>(0)
        val country = sheet(address.edt(R.id.edtCountry), address.childFragmentManager)
        assertEquals(listOf("United Kingdom", "United States"), search(country, "UNITED"))
        // The country sheet behaves the same way: three-letter codes and Thai names find nothing.
        for (q in listOf("GBR", "ไทย")) assertEquals(listOf("No result"), search(country, q))
        assertEquals(listOf("Japan", "Myanmar", "Thailand", "United Kingdom", "United States"), search(country, ""))
    }
}
