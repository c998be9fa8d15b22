/*
 * Encrypts byte arrays to an OpenPGP public key and decrypts armored OpenPGP messages with a
 * passphrase-protected secret key, using Bouncy Castle, with PGPainless used only to read public
 * key rings. Encryption wraps the data in a literal packet inside a ZIP-compressed packet, then
 * encrypts that with AES-256 and an integrity packet. Decryption reverses those layers. It expects
 * exactly one compressed layer holding one literal packet. Key and message strings may arrive with
 * spaces or broken line wrapping, so each is passed through pgpFormatted to rebuild armor headers
 * and 64-character lines before parsing.
 */
package com.lanrifen.pgp

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.security.SecureRandom
import java.security.Security
import java.util.Date

import org.bouncycastle.bcpg.CompressionAlgorithmTags
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.openpgp.PGPCompressedData
import org.bouncycastle.openpgp.PGPCompressedDataGenerator
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator
import org.bouncycastle.openpgp.PGPEncryptedDataList
import org.bouncycastle.openpgp.PGPException
import org.bouncycastle.openpgp.PGPLiteralData
import org.bouncycastle.openpgp.PGPLiteralDataGenerator
import org.bouncycastle.openpgp.PGPObjectFactory
import org.bouncycastle.openpgp.PGPPrivateKey
import org.bouncycastle.openpgp.PGPPublicKey
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection
import org.bouncycastle.openpgp.PGPUtil
import org.bouncycastle.openpgp.operator.PublicKeyDataDecryptorFactory
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator
import org.pgpainless.PGPainless

class OpenPGPUtils {

    companion object {
        /**
         * Runs once, on first use of the companion. Any registered "BC" provider is replaced by a
         * fresh one at priority 1, so every setProvider("BC") call below resolves to it.
         */
        init {
            Security.removeProvider("BC")
            Security.insertProviderAt(BouncyCastleProvider(), 1)
        }

        /**
         * Adds a single recipient method, so only the holder of the chosen encryption subkey can
         * decrypt the output. The output is raw binary packets, not ASCII armor.
         */
        fun encryptMessage(data: ByteArray, publicKey: String): ByteArray {
            val encryptedOut = ByteArrayOutputStream()
            val encryptedDataGenerator = PGPEncryptedDataGenerator(
                JcePGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
                    .setWithIntegrityPacket(true)
                    .setSecureRandom(SecureRandom())
                    .setProvider("BC")
            )
            val publicKey = getPublicKey(publicKey)

            val encryptionMethodGenerator = JcePublicKeyKeyEncryptionMethodGenerator(publicKey)
            encryptedDataGenerator.addMethod(encryptionMethodGenerator)

            val compressedData = compressData(data)
            // The stream is opened with the exact length of the already-compressed bytes. Closing
            // it finishes the encrypted packet, so encryptedOut is only complete after close().
            val encryptedDataStream: OutputStream =
                encryptedDataGenerator.open(encryptedOut, compressedData.size.toLong())
            encryptedDataStream.write(compressedData)
            encryptedDataStream.close()

            return encryptedOut.toByteArray()
        }

        /**
         * The literal stream must be closed before the compressor, so the literal packet is fully
         * written into the compressed packet before that packet is ended.
         */
        private fun compressData(data: ByteArray): ByteArray {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val compressedDataGenerator = PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP)
            val outputStream: OutputStream =
                compressedDataGenerator.open(byteArrayOutputStream)
            val literalDataGenerator = PGPLiteralDataGenerator()
            // Binary mode, an empty file name and the current time are recorded in the literal
            // packet header.
            val literalOutputStream: OutputStream = literalDataGenerator.open(
                outputStream, PGPLiteralData.BINARY, "", data.size.toLong(), Date()
            )
            literalOutputStream.write(data)
            literalOutputStream.close()
            compressedDataGenerator.close()

            return byteArrayOutputStream.toByteArray()
        }

        fun decryptMessage(
            encryptedData: String,
            privateKey: String,
            passphrase: String
        ): ByteArray {
            // Spaces are removed because armored base64 never contains them. The body is then
            // re-wrapped without splitting off a checksum line.
            val plainMessage = pgpFormatted(
                "BEGIN PGP MESSAGE",
                "END PGP MESSAGE",
                encryptedData.trim().replace(" ", "")
            ).trimIndent()
            // getDecoderStream detects the armor and strips it, yielding binary packets.
            val encodedDataStream: InputStream =
                PGPUtil.getDecoderStream(ByteArrayInputStream(plainMessage.toByteArray()))
            val pgpObjectFactory =
                PGPObjectFactory(encodedDataStream, JcaKeyFingerprintCalculator())

            // Only the first encrypted-data object is used. If that object is not public-key
            // encrypted, the cast fails with a ClassCastException.
            val encryptedDataList = pgpObjectFactory.nextObject() as PGPEncryptedDataList
            val encryptedData =
                encryptedDataList.encryptedDataObjects.next() as PGPPublicKeyEncryptedData

            val pgpSecretKeyRingCollection = PGPSecretKeyRingCollection(
                PGPUtil.getDecoderStream(getPrivateKeyInputStream(privateKey)),
                JcaKeyFingerprintCalculator()
            )
            // The key ID read from the message selects the secret key. findPrivateKey already
            // throws when the key is absent, so this fallback covers a null result from
            // extraction.
            val privateKey = findPrivateKey(
                pgpSecretKeyRingCollection, encryptedData.keyID, passphrase.toCharArray()
            )
                ?: throw IllegalArgumentException("Private key for key ID ${encryptedData.keyID} not found or could not be extracted")

            val decryptorFactory: PublicKeyDataDecryptorFactory =
                JcePublicKeyDataDecryptorFactoryBuilder().setProvider("BC").build(privateKey)

            val clear: InputStream = encryptedData.getDataStream(decryptorFactory)
            val plainFactory = PGPObjectFactory(clear, JcaKeyFingerprintCalculator())

            val message = plainFactory.nextObject()

            // A message whose first decrypted packet is a bare literal packet, without
            // compression, is rejected by the else branch.
            return if (message is PGPCompressedData) {
                val pgpObjectFactoryCompressed =
                    PGPObjectFactory(message.dataStream, JcaKeyFingerprintCalculator())
                val literalData = pgpObjectFactoryCompressed.nextObject() as PGPLiteralData
                val inputStream = literalData.inputStream
                // The literal content is read to its end before verify(). The integrity packet can
                // only be checked once all protected data has been consumed.
                val bytes = inputStream.readBytes()
                // A message without an integrity packet, or whose packet does not match, is refused.
                if (!encryptedData.isIntegrityProtected || !encryptedData.verify()) {
                    throw PGPException("Message failed the integrity check")
                }
                bytes
            } else {
                throw IllegalArgumentException("Message is not a simple encrypted file")
            }
        }

        private fun findPrivateKey(
            secretKeyRingCollection: PGPSecretKeyRingCollection,
            keyID: Long,
            passphrase: CharArray
        ): PGPPrivateKey? {
            // getSecretKey returns null for an unknown ID, which becomes an exception here rather
            // than a null return.
            val secretKey = secretKeyRingCollection.getSecretKey(keyID)
                ?: throw IllegalArgumentException("Secret key for key ID $keyID not found")
            // The passphrase decryptor unlocks the stored secret key material, and the private key
            // is derived from it in the return below.
            val decryptorFactory = JcePBESecretKeyDecryptorBuilder(
                JcaPGPDigestCalculatorProviderBuilder().build()
            ).setProvider("BC").build(passphrase)
            return secretKey.extractPrivateKey(decryptorFactory)
        }

        /**
         * Ring order decides which key is used. For example, with a signing-only primary key and
         * one encryption subkey, the subkey is returned.
         */
        private fun getPublicKey(publicKey: String): PGPPublicKey {
            val formattedPublicKey = pgpFormatted(
                "BEGIN PGP PUBLIC KEY BLOCK",
                "END PGP PUBLIC KEY BLOCK",
                publicKey.trim().replace(" ", ""),
                needCheckSum = true
            )
                .trimIndent()
            // The !! turns a null parse result into a NullPointerException.
            val certificate = PGPainless.readKeyRing().publicKeyRing(formattedPublicKey)!!
            val keyIterator = certificate.publicKeys
            while (keyIterator.hasNext()) {
                val key = keyIterator.next()
                if (key.isEncryptionKey) {
                    return key
                }
            }
            throw IllegalArgumentException("No encryption key found in the public key data.")
        }

        private fun getPrivateKeyInputStream(privateKey: String): InputStream {
            val formattedPrivateKey = pgpFormatted(
                "BEGIN PGP PRIVATE KEY BLOCK",
                "END PGP PRIVATE KEY BLOCK",
                privateKey.trim().replace(" ", ""),
                needCheckSum = false
            )
                .trimIndent()
            return ByteArrayInputStream(formattedPrivateKey.toByteArray(Charset.forName("UTF-8")))
        }

        // Rebuilds an ASCII-armored block: wraps the body at 64 characters and, if requested,
        // puts the trailing 6-character checksum on its own line.
        private fun pgpFormatted(
            beginText: String, endText: String, key: String, needCheckSum: Boolean = true
        ): String {
            var result = ""
            val data = key.replace("\n", "")

            val maxCharacter = 64

            // Example: a 130-character body gives starts 0, 64 and 128, producing lines of 64, 64
            // and 2 characters, each ending in a newline.
            for (i in 0..(data.length - 1) step maxCharacter) {
                val lastDigit = if (i + maxCharacter < data.length) i + maxCharacter else data.length
                result += data.substring(i, lastDigit)
                result += "\n"
            }

            if (needCheckSum) {
                val checkSum = result.substring(result.length - 6)
                result = result.substring(0, result.length - 6)
                result += "\n"
                result += checkSum
            }

            // The version header and a blank line are inserted, and trim() drops the trailing
            // newline before the footer is appended.
            return "-----$beginText-----\nVersion: openpgp-mobile\n\n${
                result.trim()
            }\n-----$endText-----"
        }
    }
}
