package com.lanrifen

import com.lanrifen.pgp.OpenPGPUtils
import java.io.ByteArrayOutputStream
import org.bouncycastle.bcpg.ArmoredOutputStream
import org.bouncycastle.openpgp.PGPException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import stubs.server.StubServer

class OpenPGPUtilsTest {
    private val keys = StubServer.sandbox

    @Test
    fun job12_aMessageComesBackOnlyWithTheRightPassphrase() {
        val text = """{"email":"a@example.com","firstNameLocal":"สมชาย"}""" + "x".repeat(5000)
        val out = ByteArrayOutputStream()
        ArmoredOutputStream(out).use { it.write(OpenPGPUtils.encryptMessage(text.toByteArray(), keys.getProperty("pgpPublicKey"))) }
        val body = out.toString().lines().filter { !it.startsWith("-----") && !it.contains(":") }.joinToString("\n")
        val key = keys.getProperty("pgpPrivateKey")
        assertEquals(text, String(OpenPGPUtils.decryptMessage(body, key, keys.getProperty("pgpPassword"))))
        assertThrows(PGPException::class.java) { OpenPGPUtils.decryptMessage(body, key, "wrong") }
    }
}
