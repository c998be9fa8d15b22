/*
 * Acts as the SDK's single entry point: it stores the host's configuration in ConfigManager and
 * gets a client-credentials token, then runs the wallet or liveness registration flows. Each flow
 * refreshes the token in a coroutine on the main thread. The wallet flow then fetches consents and
 * opens ConsentActivity, while the liveness flow opens PersonalInformationActivity. Results come
 * back as a local broadcast to one shared receiver, which parses the "value" extra as JSON and
 * passes it to whichever registerCallback was set last, then unregisters itself.
 */
package com.lanrifen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ccpp.gacsdk.R
import com.lanrifen.configure.ApiService
import com.lanrifen.configure.ConfigManager
import com.lanrifen.configure.GACSDKConfiguration
import com.lanrifen.customView.CustomAlertDialogOkMessage
import com.lanrifen.customView.CustomLoadingView
import com.lanrifen.helper.SessionHelper
import com.lanrifen.interfaceService.RegisterCallback
import com.lanrifen.model.base.BaseResponse
import com.lanrifen.model.consent.ConsentReq
import com.lanrifen.model.consent.ConsentRes
import com.lanrifen.model.obj.TokenObj
import com.lanrifen.model.register.infomation.RegisterRes
import com.lanrifen.service.ApiManager
import com.lanrifen.service.GetToken
import com.lanrifen.utils.DeviceUtils
import com.lanrifen.utils.NetworkUtils
import com.lanrifen.view.consent.ConsentActivity
import com.lanrifen.view.register.information.PersonalInformationActivity
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

object GACSDKAPP {
    /**
     * Empty until a token call succeeds, then holds the latest access token, which each flow also
     * copies into ConfigManager.accessToken.
     */
    internal var accessToken = ""
    /**
     * Assigned only in toConsent and toInputPersonalInformation, always before the receiver is
     * registered, because the receiver reads it. A second flow started before the first delivers
     * its result replaces the earlier completion.
     */
    private lateinit var registerCallback: RegisterCallback

    /**
     * Without internet nothing is stored and only a log line is written. The configuration is
     * copied before the coroutine starts, so getToken reads the new URL and key.
     */
    fun initialize(context: Context, config: GACSDKConfiguration) {
        if (NetworkUtils.isInternetAvailable(context)) {
            ConfigManager.authorizationKey = config.authorizationKey
            ConfigManager.environmentUrl = ConfigManager.getEnvironment(config.environment)
            ConfigManager.environment = config.environment
            ConfigManager.aesIV = config.aesIV
            ConfigManager.aesKey = config.aesKey
            ConfigManager.password = config.pgpPassword
            ConfigManager.publicKey = config.pgpPublicKey
            ConfigManager.privateKey = config.pgpPrivateKey


            // The coroutine runs on Main so the alert dialogs can be shown, and getToken moves the
            // network work to IO itself.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val response = getToken()
                    if (response != null) {
                        val resTokenObj = TokenObj(response)
                        accessToken = resTokenObj.getAccessToken()
                        ConfigManager.accessToken = accessToken
                    }else {
                        CustomAlertDialogOkMessage.alertDialog(
                            context,
                            "Error", "Response is null"
                        )
                    }
                } catch (e: Exception) {
                    // Any exception here, such as one raised while reading the token object, shows
                    // the same "invalid_client" message.
                    CustomAlertDialogOkMessage.alertDialog(
                        context,
                        "Error", "invalid_client"
                    )
                }

            }
        } else {
            Log.e(context.packageName, "No Internet Connection.")
        }
    }
    /**
     * Posts grant_type=client_credentials to environmentUrl plus GET_TOKEN with the authorization
     * key. Every exception is turned into null. If execute() returns null, toString() gives
     * "null", which JSONObject cannot parse, so that case also returns null.
     */
    internal suspend fun getToken(): JSONObject? {
        return withContext(Dispatchers.IO) {
            try {
                val jsonBody = JSONObject().apply {
                    put("grant_type", "client_credentials")
                }
                val url = ConfigManager.environmentUrl + ApiService.GET_TOKEN
                val tokenRequest = GetToken(url, ConfigManager.authorizationKey, jsonBody)
                JSONObject(tokenRequest.execute().toString())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
    /**
     * Shows the loading view, refreshes the token, then requests consents. The consent request
     * runs whatever the outcome of the token step.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun registerWallet( context: Context,completion: (JSONObject?) -> Unit) {
        if (NetworkUtils.isInternetAvailable(context)) {
            CustomLoadingView.init(context = context,layoutId =  R.layout.custom_loading)
            CustomLoadingView.show()
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val response = getToken()
                    if (response != null) {
                        val resTokenObj = TokenObj(response)
                        accessToken = resTokenObj.getAccessToken()
                        ConfigManager.accessToken = accessToken
                    }else {
                        CustomAlertDialogOkMessage.alertDialog(
                            context,
                            "Error", "Response is null"
                        )
                    }
                } catch (e: Exception) {
                    CustomAlertDialogOkMessage.alertDialog(
                        context,
                        "Error", "invalid_client"
                    )
                }

                // Consents are always requested with language "EN".
                val url = ConfigManager.environmentUrl + ApiService.GET_CONSENTS
                val req = ConsentReq()
                req.language = "EN"
                val apiManager = ApiManager(url, req.toJson())

                var responseData: JSONObject? = null
                val responseString: String? = apiManager.execute()
                if (responseString != null) {
                    // A body that is not JSON, such as an error page, counts as no body.
                    responseData = try { JSONObject(responseString) } catch (e: JSONException) { null }
                }
                try {
                    if (responseData != null) {
                        val baseRes = BaseResponse.fromJsonObject(responseData)
                        // Only "000" counts as success. For any other code the dialog shows the
                        // description followed by the code, for example "Bad request (401)", and
                        // completion is not called.
                        if (baseRes.responseCode == "000") {

                            CustomLoadingView.dismiss()
                            // The device id is saved to the session before the consent screen
                            // opens, so later screens can read it.
                            SessionHelper.deviceId = DeviceUtils.getDeviceId(context)

                            toConsent(context,completion, responseData)

                        } else {
                            CustomAlertDialogOkMessage.alertDialog(
                                context,
                                "Error",
                                "${baseRes.responseDescription} (${baseRes.responseCode})"
                            )
                        }
                    } else {
                        // completion gets null only when the consent call returned no JSON body.
                        completion(null)
                    }
                    // Runs after all three branches, so the loading view is closed even when an
                    // error dialog is shown.
                    CustomLoadingView.dismiss()
                } catch (e: IOException) {
                    e.printStackTrace()
                    CustomLoadingView.dismiss()
                }
            }
        } else {
            Log.e(context.packageName, "No Internet Connection.")
        }
    }
    /**
     * Packs the parsed consents into the intent under ConsentRes's class name. The callback is set
     * first, then the receiver listens for "callbackResult", and then the activity starts.
     */
    internal fun toConsent(context: Context,completion: (JSONObject?) -> Unit, responseData: JSONObject) {
        val consentRes = ConsentRes.fromJsonObject(responseData)

        val inputIntent = Intent(context, ConsentActivity::class.java)
        inputIntent.putExtra(ConsentRes::class.java.name, consentRes)
        // Success and failure both go to the same completion, so the caller tells them apart from
        // the JSON, for example by a responseCode of "999".
        registerCallback = object : RegisterCallback {
            override fun onSuccess(value: JSONObject) {
                completion(value)
            }
            override fun onFailure(value: JSONObject) {
                completion(value)
            }
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(
            registerReceiver,
            IntentFilter("callbackResult")
        )
        context.startActivity(inputIntent)
    }
    /**
     * Refreshes the token, then opens the personal-information screen whatever the outcome of the
     * token step.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun registerLiveness(context: Context,customerImageBase64: String,completion: (JSONObject?) -> Unit) {
        if (NetworkUtils.isInternetAvailable(context)) {
            CustomLoadingView.init(context = context,layoutId =  R.layout.custom_loading)
            CustomLoadingView.show()
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val response = getToken()
                    if (response != null) {
                        val resTokenObj = TokenObj(response)
                        accessToken = resTokenObj.getAccessToken()
                        ConfigManager.accessToken = accessToken
                        // The base64 customer image is kept in the session only when the token
                        // response was non-null.
                        SessionHelper.customerImage = customerImageBase64
                    }else {
                        CustomAlertDialogOkMessage.alertDialog(
                            context,
                            "Error", "Response is null"
                        )
                    }
                } catch (e: Exception) {
                    CustomAlertDialogOkMessage.alertDialog(
                        context,
                        "Error", "invalid_client"
                    )
                }
                // The loading view is dismissed right after the activity start is requested, not
                // when the screen returns a result.
                toInputPersonalInformation(context,completion)
                CustomLoadingView.dismiss()
            }
        } else {
            Log.e(context.packageName, "No Internet Connection.")
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    internal fun toInputPersonalInformation(context: Context,completion: (JSONObject?) -> Unit) {
        val intent = Intent(context, PersonalInformationActivity::class.java)
        registerCallback = object : RegisterCallback {
            override fun onSuccess(value: JSONObject) {
                completion(value)
            }
            override fun onFailure(value: JSONObject) {
                completion(value)
            }
        }

        // This flow listens for "registerLivenessResult", while the wallet flow listens for
        // "callbackResult". Both use the same receiver object.
        LocalBroadcastManager.getInstance(context).registerReceiver(
            registerReceiver,
            IntentFilter("registerLivenessResult")
        )
        context.startActivity(intent)
    }
    /**
     * Handles one broadcast per registration and reads its result from the "value" string extra.
     */
    private val registerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val result: String? = intent?.getStringExtra("value")
            try {
                // Parse the result string to JSONObject
                val resultData = JSONObject(result.toString())
                registerCallback.onSuccess(resultData)
            } catch (e: JSONException) {
                // The failure JSON carries code "999" and the parser's message as its description.
                val res = RegisterRes(BaseResponse("", ""))
                res.baseResponse.responseCode = "999"
                res.baseResponse.responseDescription = e.message.toString()
                val resultFailure = res.toJson()
                registerCallback.onFailure(resultFailure)
                Log.e("error", "JSON parsing error: ", e)
            }

            // Unregisters after the first result, so each registration delivers exactly one
            // callback. The !! throws if the context is null.
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(this)
        }
    }
}
