package com.drabenia.auth.external.rsa

import android.text.TextUtils
import app.crypto.Base64
import app.crypto.RsaCipher
import com.drabenia.auth.external.preference.AuthPreference
import java.math.BigInteger
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * RSA 비밀번호 변환기
 */
class RSAPasswordManager {

    /**
     * RSA 비밀번호 변환
     *
     * @param publicKeyString 공개키 문자열 (16진수)
     * @param string 암호화할 평문
     * @return 변환된 패스워드
     */
    internal fun encryptByRSA(publicKeyString: String, string: String): String {
        val cryptoRSA = RsaCipher()
        // The key string is read as a hexadecimal modulus and paired with exponent 65537.
        val publicKey = cryptoRSA.buildPublicKey(BigInteger(publicKeyString, 16), cryptoRSA.DEFAULT_EXPONENT)
        if (null != publicKey) {
            val byteArray = cryptoRSA.encrypt(string.toByteArray(), publicKey)
            val byteArrayBase64 = Base64.encode(byteArray)
            return String(byteArrayBase64)
        }
        // An empty result tells the caller that encryption failed.
        return ""
    }

    /**
     * RSA 변환 값 반환
     *
     * @param input string
     * @return RSA 변환 데이터 map
     */
    private fun getRSAStringVersion(input: String): HashMap<String, String> {
        val stringMap = HashMap<String, String>()
        val publicKey: String = AuthPreference.publicKey
        val publicKeyVersion: String = AuthPreference.publicKeyVersion
        if ((!TextUtils.isEmpty(publicKey)) && (!TextUtils.isEmpty(publicKeyVersion))) {
            val encryptedString = encryptByRSA(publicKey, input)
            // The map stays empty unless the key and version are both stored and encryption
            // succeeded, so callers must check for "pw".
            if (encryptedString.length > 0) {
                stringMap["pw"] = encryptedString
                stringMap["rsa_ver"] = publicKeyVersion
            }
        }
        return stringMap
    }

    /**
     * RSA 데이터 변환 (현재날짜, 아이디 및 비밀번호)
     *
     * @param id 아이디
     * @param password 비밀번호
     * @return RSA 비밀번호 변환
     */
    fun getRSAPasswordVersion(id: String, password: String): HashMap<String, String> {
        // 캘린더 객체 생성
        val calendar = Calendar.getInstance()
        // Calendar months are zero-based, hence the +1. Fields are not zero-padded, so 9 minutes
        // prints as "9m".
        val output = String.format(Locale.getDefault(), "%dy%dm%dd %dh%dm%ds|^|%s|^|%s",
                calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), id, password)
        return getRSAStringVersion(output)
    }
}
