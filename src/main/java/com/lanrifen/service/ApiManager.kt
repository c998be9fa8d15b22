package com.lanrifen.service

import com.lanrifen.configure.ConfigManager
import com.lanrifen.pgp.OpenPGPUtils
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bouncycastle.bcpg.ArmoredOutputStream
import org.json.JSONException
import org.json.JSONObject

/**
 * One encrypted API call: the request JSON goes out PGP-encrypted to ConfigManager.publicKey as
 * {"data": "<armor body>"}, and a response carrying "data" comes back decrypted with
 * ConfigManager.privateKey. A response without "data" (an error) is returned as it came; null when
 * no body could be read.
 */
class ApiManager(private val url: String, private val body: JSONObject) {

    suspend fun execute(): String? = withContext(Dispatchers.IO) {
        try {
            val encrypted = OpenPGPUtils.encryptMessage(body.toString().toByteArray(), ConfigManager.publicKey)
            val envelope = JSONObject().put("data", armorBody(encrypted))
            val response = postJson(url, "Bearer ${ConfigManager.accessToken}", envelope)
                ?: return@withContext null
            val data = try {
                JSONObject(response).optString("data")
            } catch (e: JSONException) {
                ""
            }
            if (data.isEmpty()) response
            else String(OpenPGPUtils.decryptMessage(data, ConfigManager.privateKey, ConfigManager.password))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The armored text without its BEGIN/END and header lines, ending in the "=XXXX" checksum
     * line: the bare form OpenPGPUtils.decryptMessage reads.
     */
    private fun armorBody(bytes: ByteArray): String {
        val out = ByteArrayOutputStream()
        ArmoredOutputStream(out).use { it.write(bytes) }
        return out.toString().lines()
            .filter { it.isNotBlank() && !it.startsWith("-----") && !it.contains(":") }
            .joinToString("\n")
    }
}

/**
 * POSTs a JSON body with the given Authorization header and returns the response body, read from
 * the error stream for non-2xx codes; null when there is none.
 */
internal fun postJson(url: String, authorization: String, body: JSONObject): String? {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Authorization", authorization)
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        val stream = if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream
        return stream?.bufferedReader()?.use { it.readText() }?.ifEmpty { null }
    } finally {
        connection.disconnect()
    }
}
