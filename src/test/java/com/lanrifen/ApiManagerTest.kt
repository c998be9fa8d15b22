/*
 * Checks ApiManager's three outcomes after Sandbox.start(). A good call returns the decrypted body
 * with responseCode 000. A host that cannot be reached returns null. An expired token returns the
 * server's plain error body with E01.
 */
package com.lanrifen

import com.lanrifen.configure.ConfigManager
import com.lanrifen.service.ApiManager
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiManagerTest {
    @Test
    fun noBodyGivesNullAndABadTokenGivesTheServersErrorPlain() = runBlocking {
        Sandbox.start()
        val url = ConfigManager.environmentUrl + "/gac/api/v2.3/pdpa/consents"
        assertEquals("000", JSONObject(ApiManager(url, JSONObject()).execute()!!).getString("responseCode"))
        // Nothing answers on this address and port, so the connection fails and execute returns
        // null.
        assertNull(ApiManager("https://127.0.0.1:1/gac", JSONObject()).execute())
        ConfigManager.accessToken = "expired"
        assertEquals("E01", JSONObject(ApiManager(url, JSONObject()).execute()!!).getString("responseCode"))
    }
}
