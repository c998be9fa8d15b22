package com.lanrifen

import android.app.Activity
import android.content.Intent
import com.lanrifen.configure.ConfigManager
import com.lanrifen.configure.GACSDKConfiguration
import com.lanrifen.enums.Environment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.host.Device
import stubs.server.StubServer

/** Starts the stand-in API, prepares the device and configures the SDK as a host app does. */
object Sandbox {
    fun config(authorizationKey: String = StubServer.sandbox.getProperty("authorizationKey")): GACSDKConfiguration =
        GACSDKConfiguration.Builder()
            .setEnvironment(Environment.sandbox)
            .setAuthorizationKey(authorizationKey)
            .setAesKey(StubServer.sandbox.getProperty("aesKey"))
            .setAesIV(StubServer.sandbox.getProperty("aesIV"))
            .setPGPPassword(StubServer.sandbox.getProperty("pgpPassword"))
            .setPGPPublicKey(StubServer.sandbox.getProperty("pgpPublicKey"))
            .setPGPPrivateKey(StubServer.sandbox.getProperty("pgpPrivateKey"))
            .build()

    /** A host activity with the SDK initialized and its token fetched. */
    fun start(): Activity {
        StubServer.start()
        Device.prepare()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val before = ConfigManager.accessToken
        GACSDKAPP.initialize(host, config())
        Device.waitFor { ConfigManager.accessToken.let { it.isNotEmpty() && it != before } }
        return host
    }

    /** The screen [from] started next, created and shown; fails when none opens in time. */
    fun <T : Activity> next(from: Activity): T {
        var intent: Intent? = null
        check(Device.waitFor { shadowOf(from).nextStartedActivity?.also { intent = it } != null }) { "no screen opened" }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<T>, intent).setup().get()
    }
}
