/*
 * Keeps the signed-in account's state in PreferenceManager.sInstance, with one fixed key per
 * property, and reads back "" when a string key is unset. Login ID, latest login ID and user name
 * pass through the encrypted and decrypted lambdas before storage. Tokens, cookie expiry,
 * auto-login flag and public keys are stored as given. clear() resets only the session fields;
 * applicationType, latest_login_id and the public key entries persist across it.
 */
package com.drabenia.auth.external.preference

import android.text.TextUtils
import com.drabenia.auth.MainAuthClient
import com.drabenia.auth.external.util.SecureUtil
import com.drabenia.auth.external.util.TelephoneInfo

object AuthPreference {

    /**
     * NONE is what applicationType returns when no type has been stored.
     */
    const val NATE_APPLICATION_TYPE_NONE = 1000    // APP 타입이 설정되지 않음
    const val NATE_APPLICATION_TYPE_NATE = 1001    // 네이트 APP
    const val NATE_APPLICATION_TYPE_PANN = 1002    // Pann APP
    const val NATE_APPLICATION_TYPE_MAIL = 1003    // Mail APP
    const val NATE_APPLICATION_TYPE_CARTOON = 1004 // Cartoon APP


    private const val PREFERENCE_KEY_NATE_APPLICATION_TYPE = "nate_application_type"
    private const val PREFERENCE_KEY_COOKIE_EXPIRE_TIME = "COOKIE_EXPIRE_TIME"
    private const val PREFERENCE_KEY_ACCOUNT_USER_LATEST_LOGIN_ID = "USER__LATEST_LOGIN_ID"
    private const val PREFERENCE_KEY_ACCOUNT_USER_AUTO_LOGIN = "USER_AUTOLOGIN"
    private const val PREFERENCE_KEY_ACCOUNT_CUCKOO_TOKEN = "AUTH_CUCKOO_TOKEN"
    private const val PREFERENCE_KEY_ACCOUNT_TOKEN_SOURCE = "AUTHED_TOKEN_SOURCE"
    private const val PREFERENCE_KEY_ACCOUNT_USER_NAME_ENCRYPT = "AUTHED_USER_NAME_ENCRYPT"
    private const val PREFERENCE_KEY_ACCOUNT_USER_NATE_ID_ENCRYPT = "USER_NATE_ID_ENCRYPT"
    private const val PREFERENCE_KEY_ACCOUNT_ACCESS_TOKEN = "AUTHED_ACCESS_TOKEN"
    private const val PREFERENCE_KEY_ACCOUNT_ACCESS_TOKEN_SECRET = "AUTHED_ACCESS_TOKEN_SECRET"
    private const val PREFERENCE_KEY_OAUTH_PUBLIC_KEY_VER = "version"
    private const val PREFERENCE_KEY_OAUTH_PUBLIC_KEY = "nateRsaPublicKey"
    private const val PREFERENCE_KEY_OAUTH_COMMON_PUBLIC_KEY = "commonRsaPublicKey"

    var cookieExpireTime: String
        get() = PreferenceManager.sInstance.getString(PREFERENCE_KEY_COOKIE_EXPIRE_TIME, "")
        set(time) {
            PreferenceManager.sInstance.setString(PREFERENCE_KEY_COOKIE_EXPIRE_TIME, time)
        }

    var tokenSource: String
        get() = PreferenceManager.sInstance.getString(PREFERENCE_KEY_ACCOUNT_TOKEN_SOURCE, "")
        set(src) {
            PreferenceManager.sInstance.setString(PREFERENCE_KEY_ACCOUNT_TOKEN_SOURCE, src)
        }
    /**
     * The key is the MD5 of the device's secure info, recomputed on every call, and the parameter
     * named decrypt is the plain text. A null result from encryptByAES is stored as "".
     */
    private val encrypted = { decrypt: String ->
        SecureUtil.encryptByAES(SecureUtil.enctyptByMD5(TelephoneInfo().getSecureInfo(MainAuthClient.application.applicationContext)).toByteArray(), decrypt) ?: ""
    }

    /**
     * An empty input is returned unchanged without deriving a key. Otherwise the key is derived
     * exactly as in encrypted, so both lambdas must stay in step or stored values stop decoding. A
     * failed decryption yields "".
     */
    private val decrypted = { encrypt: String ->
        var temp = encrypt
        if (!TextUtils.isEmpty(encrypt)) {
            val secureInfo = TelephoneInfo().getSecureInfo(MainAuthClient.application.applicationContext)
            val secureKey = SecureUtil.enctyptByMD5(secureInfo)
            temp = SecureUtil.decryptByAES(secureKey.toByteArray(), encrypt)?: ""
        }
        temp
    }

    /**
     * auto_login is written as "0" rather than left unset, so after clear() a Mail app reads "0"
     * instead of its "2" default. latest_login_id, applicationType and the three key entries are
     * not touched here.
     */
    fun clear() {
        tokenSource = ""
        accessToken = ""
        accessTokenSecret = ""
        cuckooToken = ""
        login_id = ""
        user_name = ""
        auto_login = "0"
        cookieExpireTime = ""
    }

    /**
     * 어플리케이션 종류 (참고: NATE_APPLICATION_TYPE_XXX)
     */
    var applicationType: Int
        get() = PreferenceManager.sInstance.getInt(PREFERENCE_KEY_NATE_APPLICATION_TYPE,
            NATE_APPLICATION_TYPE_NONE)
        set(value) {
            // Expected to be one of the NATE_APPLICATION_TYPE_* values, but any Int is stored as
            // given.
            PreferenceManager.sInstance.setInt(PREFERENCE_KEY_NATE_APPLICATION_TYPE, value)
        }

    /**
     * ; 로그인 ID
     */
    var login_id: String
        get() = decrypted(PreferenceManager.sInstance.getString(PREFERENCE_KEY_ACCOUNT_USER_NATE_ID_ENCRYPT, ""))
        set(id) {
            // The ciphertext from encrypted is stored, so the getter only recovers the ID while
            // the device secure info still yields the same key.
            PreferenceManager.sInstance.setString(PREFERENCE_KEY_ACCOUNT_USER_NATE_ID_ENCRYPT, encrypted(id))
        }

    /**
     * ; 최종 로그인한 ID
     */
    var latest_login_id: String
        get() = decrypted(PreferenceManager.sInstance.getString(PREFERENCE_KEY_ACCOUNT_USER_LATEST_LOGIN_ID, ""))
        set(id) {
            // This setter uses the same encryption as login_id, but clear() does not reset this
            // value, so it outlives a clear.
            PreferenceManager.sInstance.setString(PREFERENCE_KEY_ACCOUNT_USER_LATEST_LOGIN_ID, encrypted(id));
        }

    /**
     * ; 자동로그인 여부
     */
    var auto_login: String
        get() {
            // The default is chosen per app: with nothing stored, a Mail app reads "2" and every
            // other type reads "0". A stored value is returned as is in both cases.
            return if (applicationType == NATE_APPLICATION_TYPE_MAIL) {
                PreferenceManager.sInstance.getString(PREFERENCE_KEY_ACCOUNT_USER_AUTO_LOGIN, "2")
            } else {
                PreferenceManager.sInstance.getString(PREFERENCE_KEY_ACCOUNT_USER_AUTO_LOGIN, "0")
            }
        }
        set(isAuto) {
            PreferenceManager.sInstance.setString(PREFERENCE_KEY_ACCOUNT_USER_AUTO_LOGIN, isAuto)
        }

    /**
     * Unlike the ID fields, this token is stored as plain text, and clear() resets it to "".
     */
    var cuckooToken: String
        get() = PreferenceManager.sInstance.getString(PREFERENCE_KEY_ACCOUNT_CUCKOO_TOKEN, "")
        set(token) {
            PreferenceManager.sInstance.setString(PREFERENCE_KEY_ACCOUNT_CUCKOO_TOKEN, token)
        }

    /**
     * 사용자 이름
     */
    var user_name: String
        get() = decrypted(PreferenceManager.sInstance.getString(PREFERENCE_KEY_ACCOUNT_USER_NAME_ENCRYPT, ""))
        set(id) {
            // The setter parameter is named id but holds the user name, which is encrypted with
            // the same device-derived key.
            PreferenceManager.sInstance.setString(PREFERENCE_KEY_ACCOUNT_USER_NAME_ENCRYPT, encrypted(id))
        }

    /**
     * accessToken and accessTokenSecret are plain strings that clear() empties together with
     * tokenSource.
     */
    var accessToken: String
        get() = PreferenceManager.sInstance.getString(PREFERENCE_KEY_ACCOUNT_ACCESS_TOKEN, "")
        set(token) {
            PreferenceManager.sInstance.setString(PREFERENCE_KEY_ACCOUNT_ACCESS_TOKEN, token)
        }

    var accessTokenSecret: String
        get() = PreferenceManager.sInstance.getString(PREFERENCE_KEY_ACCOUNT_ACCESS_TOKEN_SECRET, "")
        set(tokenSecret) {
            PreferenceManager.sInstance.setString(PREFERENCE_KEY_ACCOUNT_ACCESS_TOKEN_SECRET, tokenSecret)
        }

    /**
     * The public key version and both keys below survive clear(), so cached keys stay available
     * after the session is reset.
     */
    var publicKeyVersion: String
        get() = PreferenceManager.sInstance.getString(PREFERENCE_KEY_OAUTH_PUBLIC_KEY_VER, "")
        set(version) {
            PreferenceManager.sInstance.setString(PREFERENCE_KEY_OAUTH_PUBLIC_KEY_VER, version)
        }

    var publicKey: String
        get() = PreferenceManager.sInstance.getString(PREFERENCE_KEY_OAUTH_PUBLIC_KEY, "")
        set(key) {
            PreferenceManager.sInstance.setString(PREFERENCE_KEY_OAUTH_PUBLIC_KEY, key)
        }

    var commonKey: String
        get() = PreferenceManager.sInstance.getString(PREFERENCE_KEY_OAUTH_COMMON_PUBLIC_KEY, "")
        set(key) {
            PreferenceManager.sInstance.setString(PREFERENCE_KEY_OAUTH_COMMON_PUBLIC_KEY, key)
        }
}
