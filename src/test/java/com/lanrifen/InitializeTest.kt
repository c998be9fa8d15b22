/*
 * Covers GACSDKAPP.initialize and the path a result takes back to the host. The first test checks
 * that a working config fills ConfigManager with the environment URL, the sandbox PGP public key
 * and an access token that GACSDKAPP mirrors. It also checks that a wrong key brings up the
 * server's invalid_client in a message dialog, and that with no network initialize only logs an
 * error. The second test sends a liveness broadcast whose value is not JSON and expects the host
 * to get responseCode 999.
 */
package com.lanrifen

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ccpp.gacsdk.R
import com.lanrifen.configure.ConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.host.Device
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class InitializeTest {
    @Test
    fun configLandsTokenIsStoredWrongKeyAndNoNetwork() {
        val host = Sandbox.start()
        assertEquals("https://test-api.example", ConfigManager.environmentUrl)
        assertEquals(StubServer.sandbox.getProperty("pgpPublicKey"), ConfigManager.publicKey)
        assertTrue(ConfigManager.accessToken.isNotEmpty())
        assertEquals(ConfigManager.accessToken, GACSDKAPP.accessToken)

        GACSDKAPP.initialize(host, Sandbox.config("wrong"))
        assertTrue(Device.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.txtMessage)?.text?.toString() == "invalid_client" })

        val connectivity = host.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null capabilities on the active network make the device look offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, null)
        GACSDKAPP.initialize(host, Sandbox.config("offline"))
        // The offline call leaves authorizationKey at the value from the earlier wrong-key call,
        // not "offline".
        assertEquals("wrong", ConfigManager.authorizationKey)
        assertTrue(ShadowLog.getLogsForTag(host.packageName).any { it.type == Log.ERROR && it.msg == "No Internet Connection." })
    }

    @Test
    fun aResultThatIsNotJsonReachesTheHostAs999() {
        val host = Sandbox.start()
        var result: JSONObject? = null
        GACSDKAPP.toInputPersonalInformation(host) { result = it }
        // The string "null" does not parse as a JSON object.
        LocalBroadcastManager.getInstance(host).sendBroadcast(Intent("registerLivenessResult").putExtra("value", "null"))
        assertTrue(Device.waitFor { result != null })
        assertEquals("999", result!!.getString("responseCode"))
    }
}
