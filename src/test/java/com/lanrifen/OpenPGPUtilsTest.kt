/*
 * Encrypts a long UTF-8 message to the sandbox PGP public key with OpenPGPUtils. It checks that
 * decryption returns the message unchanged only with the right passphrase, and that flipping one
 * bit of the ciphertext makes decryption throw. armorBody armors the bytes and keeps only the
 * base64 body lines, dropping the BEGIN/END markers and the header lines; that body is what
 * decryptMessage is given here.
 */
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

    private fun armorBody(bytes: ByteArray): String {
        val out = ByteArrayOutputStream()
        ArmoredOutputStream(out).use { it.write(bytes) }
        // Header lines contain a colon, while base64 lines and the checksum line cannot, so the
        // filter keeps exactly the body.
        return out.toString().lines().filter { !it.startsWith("-----") && !it.contains(":") }.joinToString("\n")
    }

    @Test
    fun aMessageComesBackOnlyWithTheRightPassphraseAndUntouched() {
        // The Thai characters check that multibyte UTF-8 text comes back byte for byte.
        val text = """{"email":"a@example.com","firstNameLocal":"สมชาย"}""" + "x".repeat(5000)
        val encrypted = OpenPGPUtils.encryptMessage(text.toByteArray(), keys.getProperty("pgpPublicKey"))
        val body = armorBody(encrypted)
        val key = keys.getProperty("pgpPrivateKey")
        assertEquals(text, String(OpenPGPUtils.decryptMessage(body, key, keys.getProperty("pgpPassword"))))
        assertThrows(PGPException::class.java) { OpenPGPUtils.decryptMessage(body, key, "wrong") }
        // The last byte is the end of the integrity packet's hash; the text itself is intact.
        val tampered = encrypted.copyOf().also { it[it.size - 1] = (it[it.size - 1].toInt() xor 1).toByte() }
        assertThrows(PGPException::class.java) { OpenPGPUtils.decryptMessage(armorBody(tampered), key, keys.getProperty("pgpPassword")) }
    }
}
