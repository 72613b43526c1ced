/*
 * Decrypts Base64 AES/CBC text and builds AES/CTR encrypting ciphers, taking keys and IV from
 * native functions in native-lib, which loads when the class is initialized.
 */
package com.example.changehost.internal.providers

import android.util.Base64
import app.device.DeviceLog
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class CryptoProvider {

    /**
     * Returns null on any failure, such as bad Base64, bad padding or missing native code, since
     * every Throwable is caught.
     */
    fun decrypt(encodedData: String): String? {
        return try {
            // The UTF-8 IV must be 16 bytes, or init throws.
            val ivSpec = IvParameterSpec(getIvSpec().toByteArray(Charsets.UTF_8))
            val secretKey = SecretKeySpec(getKey().toByteArray(Charsets.UTF_8), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
            String(cipher.doFinal(Base64.decode(encodedData, Base64.DEFAULT)), Charsets.UTF_8)
        } catch (e: Throwable) {
            null
        }
    }

    companion object {
        init {
            try {
                System.loadLibrary("native-lib")
            } catch (error: UnsatisfiedLinkError) {
                // Only logged; later external calls then throw UnsatisfiedLinkError.
                DeviceLog.logDebug(this, "CryptoProvider error with native-lib")
            }
        }

        @JvmStatic
        fun createEncryptCipher(cryptoProvider: CryptoProvider): Cipher {
            val logKey: String = cryptoProvider.get256BitKey()
            val random = SecureRandom()
            val iv = ByteArray(16)
            // Each cipher gets a fresh random IV; callers read it from the cipher's iv property.
            random.nextBytes(iv)
            val ivSpecEnc = IvParameterSpec(iv)
            val secretKeyForEnc = SecretKeySpec(logKey.toByteArray(Charsets.UTF_8), "AES")
            val wr = Cipher.getInstance("AES/CTR/NoPadding")
            // Mode 1 is Cipher.ENCRYPT_MODE.
            wr.init(1, secretKeyForEnc, ivSpecEnc)
            return wr
        }
    }

    private external fun get256BitKey(): String

    private external fun getIvSpec(): String

    private external fun getKey(): String

}
