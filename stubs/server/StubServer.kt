// Stand-in for the remote GAC API that the SDK calls under /gac/api/v2.3/ on https://test-api.example
// and https://live-api.example (stubs/hosts maps both to 127.0.0.1). Serves HTTPS on 127.0.0.1:443
// with keystore.p12; takes the credentials in sandbox.properties (what a host app passes to
// GACSDKConfiguration) and the master data and consents in masterdata.json; keeps tokens, OTPs,
// customers and transactions in memory. Sends no mail: OTPs go to the log and to GET /stub/outbox?email=
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Base64
import java.util.Properties
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject
import org.pgpainless.PGPainless
import org.pgpainless.algorithm.CompressionAlgorithm
import org.pgpainless.decryption_verification.ConsumerOptions
import org.pgpainless.encryption_signing.EncryptionOptions
import org.pgpainless.encryption_signing.ProducerOptions
import org.pgpainless.key.protection.SecretKeyRingProtector
import org.pgpainless.util.Passphrase

object StubServer {
    private const val DIR = "stubs/server/"
    private const val API = "/gac/api/v2.3/"
    private const val PLACEHOLDER_IMAGE =
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="

    /** authorizationKey, aesKey, aesIV, pgpPassword, pgpPublicKey, pgpPrivateKey. */
    val sandbox = Properties().apply { File(DIR + "sandbox.properties").reader().use { load(it) } }
    private val data = JSONObject(File(DIR + "masterdata.json").readText())
    private val publicKey = PGPainless.readKeyRing()
        .publicKeyRing(armor("PUBLIC KEY BLOCK", sandbox.getProperty("pgpPublicKey")))!!
    private val secretKey = PGPainless.readKeyRing()
        .secretKeyRing(armor("PRIVATE KEY BLOCK", sandbox.getProperty("pgpPrivateKey")))!!

    private val random = SecureRandom()
    private val tokens = ConcurrentHashMap<String, Long>()
    private val otps = ConcurrentHashMap<String, Pair<String, String>>()
    /** Every OTP sent, by e-mail: {"otpPrefix", "otpValue"}. */
    val outbox = ConcurrentHashMap<String, MutableList<JSONObject>>()
    /** The last request received at each API path, decrypted. */
    val received = ConcurrentHashMap<String, JSONObject>()
    private val verificationCodes = ConcurrentHashMap<String, String>()
    private val customers = ConcurrentHashMap<String, Customer>()
    /** transactionId to the document type it was issued for, or "face". */
    private val transactions = ConcurrentHashMap<String, String>()
    private var server: HttpsServer? = null

    private class Customer(val pending: Boolean) {
        val customerId = 100000 + random.nextInt(900000)
        var passcode: String? = null
        var active = false
    }

    init {
        for (i in 0 until data.getJSONArray("customers").length()) {
            customers[data.getJSONArray("customers").getString(i)] = Customer(false)
        }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start()
    }

    /** Starts serving once; later calls, or a port already served in this JVM or by hand, keep that one. */
    @Synchronized
    fun start(): StubServer {
        if (server != null) return this
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        File(DIR + "keystore.p12").inputStream().use { keyStore.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, password) }.keyManagers
        val context = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        try {
            server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
                httpsConfigurator = HttpsConfigurator(context)
                createContext("/") { handle(it) }
                executor = Executors.newCachedThreadPool()
                start()
            }
            println("[stub] serving https://test-api.example and https://live-api.example on 127.0.0.1:443")
        } catch (e: BindException) {
            println("[stub] 127.0.0.1:443 is already served: $e")
        }
        return this
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        (server?.executor as? ExecutorService)?.shutdown()
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            when {
                path == "/stub/outbox" -> {
                    val email = URLDecoder.decode(
                        exchange.requestURI.rawQuery.orEmpty().substringAfter("email=").substringBefore("&"),
                        "UTF-8"
                    )
                    reply(exchange, 200, JSONObject().put("email", email).put("messages", JSONArray(outbox[email].orEmpty())))
                }
                path.startsWith("/stub/consents/") -> consentPage(exchange, path.substringAfterLast("/"))
                path == API + "authentication/oauth2/token" -> token(exchange, body)
                else -> api(exchange, path.removePrefix(API), body)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reply(exchange, 500, error("E99", e.toString()))
        }
    }

    private fun token(exchange: HttpExchange, body: String) {
        val grantType = runCatching { JSONObject(body).optString("grant_type") }.getOrNull()
        when {
            exchange.requestHeaders.getFirst("Authorization") != "Basic " + sandbox.getProperty("authorizationKey") ->
                reply(exchange, 401, JSONObject().put("error", "invalid_client"))
            grantType != "client_credentials" ->
                reply(exchange, 400, JSONObject().put("error", "unsupported_grant_type"))
            else -> {
                val token = newId(32)
                tokens[token] = System.currentTimeMillis() + 3600_000
                reply(exchange, 200, JSONObject().put("access_token", token).put("expires_in", 3600).put("token_type", "Bearer"))
            }
        }
    }

    /** The envelope: {"data": PGP body} both ways; success bodies go back encrypted, errors plain. */
    private fun api(exchange: HttpExchange, name: String, body: String) {
        val route = routes[name] ?: return reply(exchange, 404, error("E04", "Unknown path"))
        val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
        if ((tokens[token] ?: 0) < System.currentTimeMillis()) {
            return reply(exchange, 401, error("E01", "Invalid or expired access token"))
        }
        val request = try {
            JSONObject(decrypt(JSONObject(body).getString("data")))
        } catch (e: Exception) {
            return reply(exchange, 400, error("E02", "Request data could not be decrypted: $e"))
        }
        received[name] = request
        val response = route(request, exchange.requestHeaders.getFirst("Host"))
        println("[stub] $name ${request.toString().take(200)} -> ${response.getString("responseCode")}")
        reply(exchange, 200,
            if (response.getString("responseCode") == "000") JSONObject().put("data", encrypt(response.toString())) else response)
    }

    private val routes: Map<String, (JSONObject, String) -> JSONObject> = mapOf(
        "pdpa/consents" to { _, host ->
            val consents = JSONArray()
            data.getJSONArray("consents").forEachObject {
                consents.put(JSONObject(it, arrayOf("consentId", "consentVersion", "consentType", "functionCode", "forceAcceptFlag"))
                    .put("consentLink", "https://$host/stub/consents/${it.getInt("consentId")}"))
            }
            success().put("consentList", consents)
        },
        "masterdata/occupations" to { _, _ -> list("occupations") },
        "masterdata/businesstype" to { _, _ -> list("businessTypes") },
        "masterdata/walletpurpose" to { _, _ -> list("walletPurposes") },
        "masterdata/nationalities" to { _, _ -> list("nationalites") },
        "masterdata/countries" to { _, _ -> list("countries") },
        "masterdata/provinces/th" to { _, _ -> list("provinces") },
        "masterdata/districts/th" to { r, _ -> list("districts", "provinceId", r.optInt("provinceId")) },
        "masterdata/subdistricts/th" to { r, _ -> list("subDistricts", "districtId", r.optInt("districtId")) },
        "customers/verify-user-login-by-email" to { r, _ ->
            if (customers.containsKey(r.optString("email"))) success() else error("U02", "User not found")
        },
        "otp/request-otp-by-email" to { r, _ ->
            val email = r.optString("email")
            if (email.isEmpty()) error("E03", "Email is required").put("otpPrefix", "") else {
                val prefix = (1..4).map { 'A' + random.nextInt(26) }.joinToString("")
                val code = "%06d".format(random.nextInt(1000000))
                otps[email] = prefix to code
                outbox.getOrPut(email) { mutableListOf() }.add(JSONObject().put("otpPrefix", prefix).put("otpValue", code))
                println("[stub] OTP for $email: $prefix-$code")
                success().put("otpPrefix", prefix)
            }
        },
        "otp/verify-by-email" to { r, _ ->
            val email = r.optString("email")
            if (otps[email] != r.optString("otpPrefix") to r.optString("otpValue")) error("O01", "Invalid OTP").put("verificationCode", "") else {
                otps.remove(email)
                verificationCodes[email] = newId(24)
                success().put("verificationCode", verificationCodes[email])
            }
        },
        "customers/register-by-thai-id-card" to { r, _ -> register(r, r.optString("idCardImage")) },
        "customers/register-by-passport" to { r, _ -> register(r, r.optString("passportImage")) },
        "customers/set-passcode-by-email" to { r, _ ->
            val customer = customers[r.optString("email")]
            when {
                customer == null || customer.pending -> error("P01", "Customer not found or not approved")
                r.optString("passcode").isEmpty() -> error("P02", "Passcode is required")
                else -> success().also { customer.passcode = r.optString("passcode") }
            }
        },
        "customers/activate-by-email" to { r, _ ->
            val customer = customers[r.optString("email")]
            when {
                customer == null || customer.pending -> error("P01", "Customer not found or not approved")
                customer.passcode == null -> error("P03", "Passcode is not set")
                else -> success().also { customer.active = true }
            }
        },
        "zoloz/id-recognition/initialize" to { r, _ -> initialize(r.optString("docType")) },
        "zoloz/face-capture/initialize" to { _, _ -> initialize("face") },
        "zoloz/id-recognition/check-result" to { r, _ ->
            val docType = transactions[r.optString("transactionId")]
            if (docType == null || docType == "face") error("Z01", "Transaction not found") else {
                val thai = docType == "00660000001"
                val ocr = if (thai) {
                    JSONObject().put("ID_NUMBER", (1..13).map { if (it == 1) 1 + random.nextInt(8) else random.nextInt(10) }.joinToString(""))
                        .put("LASER_NUMBER", "ME" + "%010d".format(random.nextInt(1000000000))).put("COUNTRY_CODE", "THA")
                } else {
                    JSONObject().put("ID_NUMBER", "P" + "%08d".format(random.nextInt(100000000)))
                        .put("COUNTRY_CODE", data.getJSONArray("countries").let { c ->
                            ((0 until c.length()).map { c.getJSONObject(it).getString("codeA3") } - "THA").let { it[random.nextInt(it.size)] }
                        })
                }
                val spoof = JSONObject()
                listOf("TAMPER_CHECK", "MATERIAL_CHECK", "SCREEN_RECAPTURE_CHECK", "SECURITY_FEATURE_CHECK", "INFORMATION_CHECK")
                    .forEach { spoof.put(it, "Y") }
                success().put("idInfo", JSONObject().put("recognitionResult", "Y").put("imageContent", JSONArray().put(PLACEHOLDER_IMAGE))
                    .put("ocrResult", ocr).put("spoofResult", spoof))
            }
        },
        "zoloz/face-capture/check-result" to { r, _ ->
            if (transactions[r.optString("transactionId")] != "face") error("Z01", "Transaction not found")
            else success().put("FaceInfo", JSONObject().put("imageContent", PLACEHOLDER_IMAGE).put("faceAttack", false).put("quality", 90.0))
        },
    )

    private fun register(r: JSONObject, documentImage: String): JSONObject {
        val email = r.optString("email")
        return when {
            verificationCodes[email] != r.optString("verificationCode") -> error("R01", "Invalid verification code")
            customers.containsKey(email) -> error("R03", "Email is already registered")
            r.optBoolean("enableManualApproval") -> {
                customers[email] = Customer(true)
                error("R02", "Waiting for approval")
            }
            r.optString("customerImage").isEmpty() -> error("E17", "No face image to compare")
            else -> {
                val customer = Customer(false)
                customers[email] = customer
                val card = (1..16).map { random.nextInt(10) }.joinToString("")
                success().put("customerId", customer.customerId).put("walletId", newId(16))
                    .put("maskedPan", card.take(6) + "******" + card.takeLast(4))
                    .put("faceComparisonExpectedSilimilarity", sandbox.getProperty("faceComparisonExpectedSilimilarity").toDouble())
                    .put("faceComparisonActualSimilarity", similarity(r.optString("customerImage"), documentImage))
            }
        }
    }

    /**
     * The face comparison's figure, in percent. No face engine is rebuilt here: the measure is the
     * overlap (histogram intersection) of the two pictures' 16-level grey histograms, or of their
     * decoded bytes where one is not an image; 0 when either picture is empty.
     */
    private fun similarity(face: String, document: String): Double {
        val a = histogram(face)
        val b = histogram(document)
        if (a.sum() == 0.0 || b.sum() == 0.0) return 0.0
        return Math.round(a.indices.sumOf { minOf(a[it], b[it]) } * 10000) / 100.0
    }

    private fun histogram(base64: String): DoubleArray {
        val bytes = runCatching { Base64.getMimeDecoder().decode(base64) }.getOrDefault(base64.toByteArray())
        val image = runCatching { ImageIO.read(bytes.inputStream()) }.getOrNull()
        val levels = if (image == null) bytes.map { it.toInt() and 255 } else (0 until image.height).flatMap { y ->
            (0 until image.width).map { x -> image.getRGB(x, y).let { (it shr 16 and 255) * 299 + (it shr 8 and 255) * 587 + (it and 255) * 114 } / 1000 }
        }
        val histogram = DoubleArray(16)
        levels.forEach { histogram[it / 16] += 1.0 / levels.size }
        return histogram
    }

    private fun initialize(docType: String): JSONObject {
        val transactionId = UUID.randomUUID().toString()
        transactions[transactionId] = docType
        return success().put("transactionId", transactionId)
            .put("clientCfg", JSONObject().put("transactionId", transactionId).put("docType", docType).toString())
    }

    /** The master-data list under [key], filtered to entries whose [field] is [value] when given. */
    private fun list(key: String, field: String? = null, value: Int = 0): JSONObject {
        val items = JSONArray()
        data.getJSONArray(key).forEachObject { if (field == null || it.getInt(field) == value) items.put(it) }
        return success().put(key, items)
    }

    private fun JSONArray.forEachObject(action: (JSONObject) -> Unit) {
        for (i in 0 until length()) action(getJSONObject(i))
    }

    private fun consentPage(exchange: HttpExchange, id: String) {
        var consent: JSONObject? = null
        data.getJSONArray("consents").forEachObject { if (it.getInt("consentId").toString() == id) consent = it }
        val text = consent?.getString("text") ?: return reply(exchange, 404, "Not found", "text/plain")
        reply(exchange, 200, "<html><body>" + "<p>$text</p>".repeat(20) + "</body></html>", "text/html")
    }

    private fun success() = JSONObject().put("responseCode", "000").put("responseDescription", "Success")

    private fun error(code: String, description: String) =
        JSONObject().put("responseCode", code).put("responseDescription", description)

    private fun newId(length: Int) = (1..length).map { "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ"[random.nextInt(34)] }.joinToString("")

    private fun reply(exchange: HttpExchange, status: Int, body: Any, type: String = "application/json") {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** A bare armor body (one line, a trailing "=CRC" optional) as a full armored block. */
    private fun armor(type: String, body: String): String {
        val text = body.replace(Regex("\\s"), "")
        val crc = if (text.length > 5 && text[text.length - 5] == '=') text.takeLast(5) else ""
        return "-----BEGIN PGP $type-----\n\n" + text.dropLast(crc.length).chunked(64).joinToString("\n") +
            "\n$crc\n-----END PGP $type-----\n"
    }

    /** Decrypts a bare PGP message body with the sandbox private key. */
    @Synchronized
    fun decrypt(body: String): String =
        PGPainless.decryptAndOrVerify().onInputStream(armor("MESSAGE", body).byteInputStream())
            .withOptions(ConsumerOptions.get().addDecryptionKey(
                secretKey, SecretKeyRingProtector.unlockAnyKeyWith(Passphrase.fromPassword(sandbox.getProperty("pgpPassword")))))
            .use { it.readBytes().toString(Charsets.UTF_8) }

    /** Encrypts to the sandbox public key (compressed, as OpenPGPUtils.decryptMessage needs) as a bare body. */
    @Synchronized
    fun encrypt(text: String): String {
        val out = ByteArrayOutputStream()
        PGPainless.encryptAndOrSign().onOutputStream(out).withOptions(
            ProducerOptions.encrypt(EncryptionOptions.encryptCommunications().addRecipient(publicKey))
                .overrideCompressionAlgorithm(CompressionAlgorithm.ZIP).setAsciiArmor(true)
        ).use { it.write(text.toByteArray()) }
        return out.toString().lines().filter { it.isNotBlank() && !it.startsWith("-----") && !it.contains(": ") }.joinToString("")
    }
}
