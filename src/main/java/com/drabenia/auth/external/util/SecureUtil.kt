package com.drabenia.auth.external.util

import app.crypto.AesCrypto
import app.crypto.Md5Hash
import com.drabenia.auth.external.rsa.RSAPasswordManager

/**
 * The sign-in module's crypto calls, over app.crypto: MD5 as hex, AES (ECB) as hex text, and RSA
 * with a hex modulus as Base64 text.
 */
object SecureUtil {

    fun enctyptByMD5(str: String): String = Md5Hash.md5Hex(str) ?: ""

    fun encryptByAES(sourceKey: ByteArray, str: String): String? {
        val crypto = AesCrypto()
        return crypto.encrypt(str, sourceKey, null)?.let { crypto.bytesToHex(it) }
    }

    /**
     * Encryption pads with zero bytes to the block size, so they are dropped again here.
     */
    fun decryptByAES(sourceKey: ByteArray, str: String): String? =
        AesCrypto().decrypt(str, sourceKey, null)?.let { String(it).trimEnd('\u0000') }

    fun enctyptByRSA(key: String, str: String): String = RSAPasswordManager().encryptByRSA(key, str)
}
