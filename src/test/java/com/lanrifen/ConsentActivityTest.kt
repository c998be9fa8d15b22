/*
 * Runs the consent flow that registerWallet opens. Each of three consents loads into a WebView and
 * must be scrolled to the end before its checkbox enables, and Accept enables only once the box is
 * ticked. The second test points the environment URL at a reply that is not JSON. It checks that
 * the host callback gets null and that no loading dialog is left.
 */
package com.lanrifen

import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.ccpp.gacsdk.R
import com.lanrifen.configure.ConfigManager
import com.lanrifen.helper.SessionHelper
import com.lanrifen.view.consent.ConsentActivity
import com.lanrifen.view.register.signup.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.host.Device

@RunWith(RobolectricTestRunner::class)
class ConsentActivityTest {
    @Test
    fun eachConsentIsShownAnsweredAndSignUpOpens() {
        val host = Sandbox.start()
        SessionHelper.consents = null
        GACSDKAPP.registerWallet(host) { }
        val screen = Sandbox.next<ConsentActivity>(host)
        val web = screen.findViewById<WebView>(R.id.webview)
        val box = screen.findViewById<CheckBox>(R.id.checkBoxConsent)
        val accept = screen.findViewById<Button>(R.id.btnAccept)
        for ((i, title) in listOf("Terms and Conditions", "Privacy Policy", "Marketing & Consent").withIndex()) {
            assertEquals(title, screen.findViewById<TextView>(R.id.titleTextView).text.toString())
            // Consent i+1 loads its own URL, so the page order follows the order of the titles.
            assertEquals("https://test-api.example/stub/consents/${i + 1}", shadowOf(web).lastLoadedUrl)
            assertFalse(box.isEnabled || accept.isEnabled)
            web.scrollTo(0, 10000)
            // scrollTo alone does not reach the tree observer's listeners here, so
            // dispatchOnScrollChanged is called by reflection.
            ReflectionHelpers.callInstanceMethod<Unit>(web.viewTreeObserver, "dispatchOnScrollChanged")
            assertTrue(box.isEnabled)
            // The second consent is declined and the others are accepted, which gives the true,
            // false, true flags checked below.
            if (i == 1) screen.findViewById<Button>(R.id.btnDecline).performClick()
            else { box.performClick(); assertTrue(accept.isEnabled); accept.performClick() }
        }
        assertEquals(listOf(true, false, true), SessionHelper.consents!!.map { it.acceptFlag })
        Sandbox.next<SignUpActivity>(screen)
    }

    @Test
    fun aConsentReplyThatIsNotJsonReachesTheHostAsNoBody() {
        val host = Sandbox.start()
        // The stand-in's consent page is HTML, as an error page would be.
        ConfigManager.environmentUrl = "https://test-api.example/stub/consents/1?page="
        var noBody = false
        GACSDKAPP.registerWallet(host) { noBody = it == null }
        assertTrue(Device.waitFor { noBody })
        // The null result must also close the loading dialog.
        assertFalse(loadingShown())
    }
}
