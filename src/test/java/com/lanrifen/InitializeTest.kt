package com.lanrifen

import com.lanrifen.configure.ConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitializeTest {
    @Test
    fun configLandsAndATokenIsStored() {
        Sandbox.start()
        assertEquals("https://test-api.example", ConfigManager.environmentUrl)
        assertTrue(ConfigManager.accessToken.isNotEmpty())
        assertEquals(ConfigManager.accessToken, GACSDKAPP.accessToken)
    }
}
