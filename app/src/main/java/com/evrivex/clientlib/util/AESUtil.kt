package com.evrivex.clientlib.util

import android.util.Log
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES of the frames exchanged with the POS host: AES/CBC/PKCS5Padding, the key is the UTF-8 bytes
 * of the given text, a random 16-byte IV goes in front of the cipher text and the whole is Base64
 * (standard alphabet, no line breaks). Text is UTF-8.
 */
object AESUtil {
    private const val TAG = "AESUtil"
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val IV_SIZE = 16

    /**
     * The demo shop, whose frames use the fixed key (see PersistentClient).
     */
    private const val EXPERIENCE_SHOP_ID = "3fd84e3e-70c9-4ee2-8470-c96ee461d49e"

    private val random by lazy { SecureRandom() }

    @JvmStatic
    fun encrypt(text: String?, key: String): String? {
        text ?: return null
        return try {
            val iv = ByteArray(IV_SIZE).also { random.nextBytes(it) }
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(iv))
            Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
        } catch (t: Throwable) {
            Log.w(TAG, "encrypt error: ${t.message}")
            null
        }
    }

    @JvmStatic
    fun decrypt(text: String?, key: String): String? {
        if (text.isNullOrEmpty()) return null
        return try {
            val bytes = Base64.getDecoder().decode(text)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(bytes, 0, IV_SIZE))
            String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
        } catch (t: Throwable) {
            Log.w(TAG, "decrypt error: ${t.message}")
            null
        }
    }

    @JvmStatic
    fun isExperience(shopId: String?): Boolean = shopId == EXPERIENCE_SHOP_ID
}
