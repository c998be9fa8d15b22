/*
 * Shows a host app starting the SDK. It reads sandbox credentials from a properties file, builds a
 * GACSDKConfiguration for the sandbox environment and passes it to GACSDKAPP.initialize before any
 * flow runs. Wallet registration runs first. Only inside its callback does the host turn a JPEG
 * face into base64 and call registerLiveness, so the two flows always run in that order.
 */
package com.lanrifen.example

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.lanrifen.GACSDKAPP
import com.lanrifen.configure.GACSDKConfiguration
import com.lanrifen.enums.Environment
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Properties

/** A host app's part: configure the SDK with the sandbox credentials, then run both flows. */
class HostActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Properties.load reads key=value lines. A key missing from the file makes getProperty
        // return null, and that null goes straight into the builder.
        val sandbox = Properties().apply { File("stubs/server/sandbox.properties").reader().use { load(it) } }
        val config = GACSDKConfiguration.Builder()
            .setEnvironment(Environment.sandbox)
            .setAuthorizationKey(sandbox.getProperty("authorizationKey"))
            .setAesKey(sandbox.getProperty("aesKey"))
            .setAesIV(sandbox.getProperty("aesIV"))
            .setPGPPassword(sandbox.getProperty("pgpPassword"))
            .setPGPPublicKey(sandbox.getProperty("pgpPublicKey"))
            .setPGPPrivateKey(sandbox.getProperty("pgpPrivateKey"))
            .build()
        GACSDKAPP.initialize(this, config)
        GACSDKAPP.registerWallet(this) { wallet ->
            Log.i(TAG, "registerWallet: $wallet")
            // After the host's own liveness check: here a plain grey picture stands for the face.
            val face = ByteArrayOutputStream()
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF808080.toInt()) }
                .compress(Bitmap.CompressFormat.JPEG, 90, face)
            // NO_WRAP keeps the base64 face text on one line, with no line breaks inside it.
            GACSDKAPP.registerLiveness(this, Base64.encodeToString(face.toByteArray(), Base64.NO_WRAP)) { result ->
                Log.i(TAG, "registerLiveness: $result")
            }
        }
    }

    companion object {
        const val TAG = "GACSDKHost"
    }
}
