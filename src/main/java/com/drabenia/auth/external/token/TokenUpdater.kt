/*
 * Packs the logged-in user's token data into an encrypted bundle, checks the stored access token
 * with the server, and turns a bundle back into a new login. generateTokenInfo joins six fields
 * with "|^|" and AES-encrypts them under an MD5 of the device's secure info. reuseToken derives
 * the key the same way to decrypt a bundle, so it can only read bundles from a device that reports
 * the same secure info. Both network methods build a request through authUseCase, run it with
 * SingleDisposableWrapper, and write results into AuthPreference or UserData on success.
 */
package com.drabenia.auth.external.token

import android.content.Context
import android.text.TextUtils

import com.drabenia.auth.IResultCallback
import com.drabenia.auth.MainAuthClient
import com.drabenia.auth.MobileLogin
import com.drabenia.auth.data.repository.AuthRepository
import com.drabenia.auth.data.source.remote.AuthRemoteDataSource
import com.drabenia.auth.data.source.remote.IAuthApi
import com.drabenia.auth.domain.model.LoginEntity
import com.drabenia.auth.domain.model.TokenEntity
import com.drabenia.auth.domain.model.transformer
import com.drabenia.auth.domain.usecase.AuthUseCase
import com.drabenia.auth.domain.wrapper.SingleDisposableWrapper
import com.drabenia.auth.external.preference.AuthPreference
import com.drabenia.auth.external.rsa.RSAUpdater
import com.drabenia.auth.external.user.UserData
import com.drabenia.auth.external.util.SecureUtil
import com.drabenia.auth.external.util.TelephoneInfo
import app.net.client.ApiClient
import app.net.client.status.NetworkStatus

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Date

class TokenUpdater(private val context: Context) {
    /**
     * Holds the subscription of the latest request from either method; each onFinished disposes
     * whatever it holds at that moment.
     */
    private var disposable: Disposable? = null
    /**
     * Although lazy, this is resolved while the object is constructed, because the authApi
     * initializer below reads it.
     */
    private val networkBuilder: ApiClient by lazy { MainAuthClient.netWorkBuilder() }
    private val authApi = networkBuilder.createService(IAuthApi::class.java)
    private val authRepository = AuthRepository(AuthRemoteDataSource(authApi))
    private val authUseCase = AuthUseCase(authRepository)

    /**
     * Packs the logged-in user's token data and encrypts it with an AES key derived from the device info.
     */
    fun generateTokenInfo(): String {
        val mobileLogin = MobileLogin(context)
        // A logged-out user gets an empty string, not null.
        if (!mobileLogin.isLogin()) return ""
        val userData = mobileLogin.userData()
        val autoLogin = if (mobileLogin.isAutoLogin) "2" else "0"
        // The run block encrypts the source of the re-split model. If any field itself contains
        // "|^|", the split gives more than six pieces, and the empty model's "" is encrypted
        // instead.
        return TokenDataModel(
            "${userData.loginUerType()}|^|${userData.loginId()}|^|" +
                    "${userData.userName()}|^|$autoLogin|^|" +
                    "${mobileLogin.token()}|^|${MainAuthClient.CONSUMER_KEY}"
        ).transformer().run {
            // This key derivation must match the one in reuseToken, or bundles made here cannot be
            // decrypted there.
            val sourceKey = SecureUtil.enctyptByMD5(TelephoneInfo().getSecureInfo(context))
            SecureUtil.encryptByAES(sourceKey.toByteArray(), this.source) ?: ""
        }
    }

    fun invalidateToken(callback: IResultCallback? = null) {
        val available = NetworkStatus.isNetworkAvailable(context)
        when {
            // Fails with 501 without sending a request when there is no network.
            available.not() -> callback?.onFail(501)
            // A request is made only when both the token and the secret are stored; otherwise the
            // else branch fails with 9002.
            !TextUtils.isEmpty(AuthPreference.accessToken) &&
                    !TextUtils.isEmpty(AuthPreference.accessTokenSecret) -> {
                val params = hashMapOf<String, String>().apply {
                    put("token", AuthPreference.accessToken)
                    put("token_secret", AuthPreference.accessTokenSecret)
                }
                // On success, UserData is refreshed from the stored tokenSource only if one
                // exists, but onSuccess is called either way.
                disposable = SingleDisposableWrapper<TokenEntity>().execute(onSuccess = {
                    val tokenSource = AuthPreference.tokenSource
                    if (tokenSource.isNotEmpty()) {
                        UserData.setUserData(LoginEntity(tokenSource).transformer())
                    }
                    callback?.onSuccess()
                }, onError = { e, code ->
                    e.printStackTrace()
                    callback?.onFail(code)
                }, onFinished = {
                    disposable?.dispose()
                }, build = {
                    authUseCase.requestInvalidateToken(url = "/XAuth/ChkAccessToken/V1a", map = params)
                })
            }
            else -> callback?.onFail(9002)
        }
    }

    fun reuseToken(encData: String, callback: IResultCallback) {
        when {
            // An empty bundle fails at once, before any key derivation or decryption.
            encData.isEmpty() -> {
                callback.onFail(9002)
                return
            }
        }
        val sourceKey = SecureUtil.enctyptByMD5(TelephoneInfo().getSecureInfo(context))
        // One timestamp in the pattern yyyyMMdd:HHmmss goes into both the TV and the KV values.
        val accessTime = SimpleDateFormat("yyyyMMdd:HHmmss").run {
            format(Date(System.currentTimeMillis()))
        }
        val result =
            SecureUtil.decryptByAES(sourceKey = sourceKey.toByteArray(), str = encData) ?: ""
        // A null or empty decryption result, such as from a bundle made on another device, fails
        // with 9002.
        if (result.isEmpty()) {
            callback.onFail(9002)
            return

        }
        val model = TokenDataModel(result).transformer()
        // invalidate is true only when all six fields are non-empty. Any empty field fails here,
        // including the empty model from a wrong field count.
        if (model.invalidate().not()) {
            callback.onFail(9002)
            return
        }

        // TV carries token|^|consumerKey|^|accessTime, encrypted under the same device-derived
        // key.
        val cryptKey = SecureUtil.encryptByAES(
            sourceKey.toByteArray(),
            "${model.token}|^|${model.consumerKey}|^|${accessTime}"
        )
        when {
            cryptKey.isNullOrEmpty() -> {
                callback.onFail(9002)
                return
            }
        }
        val key = AuthPreference.commonKey
        if (key.isEmpty()) {
            // No RSA key stored yet: request one and fail this attempt.
            RSAUpdater(context).requestRSA()
            callback.onFail(9002)
            return
        }
        // KV carries the device-derived key and the timestamp, RSA-encrypted with the stored
        // common key.
        val commonKey = SecureUtil.enctyptByRSA(key, "${sourceKey}|^|${accessTime}")
        val params = hashMapOf<String, String>().apply {
            put("x_auth_tp", model.userType)
            put("CUST_NM", model.userName)
            put("x_auth_exp_code", model.autoLogin)
            put("TV", cryptKey)
            put("KV", commonKey)
        }

        // The user ID from the bundle is written as both latest_login_id and login_id, along with
        // the new token source, access token and secret, and the auto-login flag.
        disposable = SingleDisposableWrapper<LoginEntity>().execute(onSuccess = {
            AuthPreference.tokenSource = it.source
            AuthPreference.accessToken = it.accessToken
            AuthPreference.accessTokenSecret = it.accessTokenSecret
            AuthPreference.auto_login = model.autoLogin
            AuthPreference.latest_login_id = model.userID
            AuthPreference.login_id = model.userID
            callback.onSuccess()
        }, onError = { e, code ->
            e.printStackTrace()
            callback.onFail(code)
        }, onFinished = {
            disposable?.dispose()
        }, build = {
            authUseCase.requestReuseToken(url = "/XAuth/ReproduceAccessToken/V1", map = params)
        })

    }
}
