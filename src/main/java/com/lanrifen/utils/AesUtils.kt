package com.lanrifen.utils

import android.util.Base64
import com.lanrifen.configure.ConfigManager
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding with ConfigManager.aesKey and aesIV, base64 out. A value of extension
 * function type, so it is called both as aesEncrypt(text) and as text.aesEncrypt().
 */
val aesEncrypt: String.() -> String = {
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    cipher.init(
        Cipher.ENCRYPT_MODE,
        SecretKeySpec(ConfigManager.aesKey.toByteArray(), "AES"),
        IvParameterSpec(ConfigManager.aesIV.toByteArray())
    )
    Base64.encodeToString(cipher.doFinal(toByteArray()), Base64.NO_WRAP)
}
