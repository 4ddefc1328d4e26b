/*
 * Exposes the portal OAuth actions: logout, app-to-web cookie exchange, member lookup and token
 * handling. A single chain of API, repository and use case is built per instance. Each network
 * method first checks connectivity and builds parameters from AuthPreference. It then runs its
 * request through SingleDisposableWrapper, passing a success handler, an error handler, a disposer
 * and the request source, and keeps the result in one shared field. Token work is handed to a new
 * TokenUpdater on every call.
 */
package com.drabenia.auth.external.connect

import android.content.Context
import android.text.TextUtils

import app.net.client.status.NetworkStatus

import com.drabenia.auth.IResultCallback
import com.drabenia.auth.MainAuthClient
import com.drabenia.auth.data.repository.AuthRepository
import com.drabenia.auth.data.source.remote.AuthRemoteDataSource
import com.drabenia.auth.data.source.remote.IAuthApi
import com.drabenia.auth.domain.model.AppToWebEntity
import com.drabenia.auth.domain.model.LogoutEntity
import com.drabenia.auth.domain.model.MemberEntity
import com.drabenia.auth.domain.usecase.AuthUseCase
import com.drabenia.auth.domain.wrapper.SingleDisposableWrapper
import com.drabenia.auth.external.cookie.NateCookieManager
import com.drabenia.auth.external.preference.AuthPreference
import com.drabenia.auth.external.token.TokenUpdater
import com.drabenia.auth.external.user.UserData

import io.reactivex.disposables.Disposable

import java.util.HashMap

class Connect(private val context: Context) {

    /**
     * Holds the most recently started request, and each network method overwrites it.
     */
    private var disposable: Disposable? = null
    private var authApi = MainAuthClient.netWorkBuilder().createService(IAuthApi::class.java)
    private var authRepository = AuthRepository(AuthRemoteDataSource(authApi))
    private var authUseCase = AuthUseCase(authRepository)

    /**
     * Offline it returns at once; otherwise the response is discarded and errors are only printed.
     */
    private fun getMemberInfo() {
        if (!NetworkStatus.isNetworkAvailable(context)) {
            return
        }
        // Declared before assignment so the disposer lambda can capture it and dispose the request
        // after it finishes.
        var request: Disposable? = null
        request = SingleDisposableWrapper<MemberEntity>().execute({
            // 응답 결과는 사용하지 않음
        }, { e, _ ->
            e.printStackTrace()
        }, {
            request?.dispose()
        }, {
            authUseCase.requestMemberInfo("/OAuth/GetPortalMemberInfo/V1a")
        })
        disposable = request
    }

    /**
     * 로그아웃 수행
     */
    fun logout(callback: IResultCallback? = null) {
        if (!NetworkStatus.isNetworkAvailable(context)) {
            // The 501 code is reported when offline, before any request is built.
            callback?.onFail(501)
            return
        }

        //OAuth 관련 데이터가 없는 경우 바로 종료
        if (AuthPreference.accessToken.isEmpty() || AuthPreference.accessTokenSecret.isEmpty()) {
            callback?.onSuccess()
            return
        }

        val params = HashMap<String, String>().apply {
            this["token"] = AuthPreference.accessToken
            this["token_secret"] = AuthPreference.accessTokenSecret
            // The SFN cookie from the portal domain is sent along with both tokens.
            this["sfn"] = NateCookieManager(context).getCookie(".portal.example", "SFN")
        }
        var request: Disposable? = null
        request = SingleDisposableWrapper<LogoutEntity>().execute({
            // Local data is cleared only when the server confirms and echoes the stored token,
            // compared ignoring case; otherwise success is still reported but the data stays.
            if (it.response && AuthPreference.accessToken.equals(it.responseToken, true)) {
                this.clearUserData()
            }
            callback?.onSuccess()

        }, { e, code ->
            e.printStackTrace()
            // On failure the local data is cleared anyway, so the user is signed out locally even
            // if the server call failed.
            this.clearUserData()
            callback?.onFail(code)

        }, {
            request?.dispose()

        }, {
            // This runs in the source lambda, before stored data is cleared, so the current login
            // id is kept as latest_login_id.
            if (AuthPreference.login_id.isNotEmpty()) {
                AuthPreference.latest_login_id = AuthPreference.login_id
            }
            authUseCase.requestLogout("/OAuth/RemoveAccessToken/V1a", params)
        })
        disposable = request
    }

    fun appToWeb(callback: IResultCallback? = null) {
        if (!NetworkStatus.isNetworkAvailable(context)) {
            callback?.onFail(501)
            return
        }
        val params = HashMap<String, String>().apply {
            this["TP"] = "PORTAL"
            this["version"] = "2"
            // The cuckoo token is sent only when one is stored.
            if (!TextUtils.isEmpty(AuthPreference.cuckooToken)) {
                this["x_auth_cuckoo_token"] = AuthPreference.cuckooToken
            }
        }

        var request: Disposable? = null
        request = SingleDisposableWrapper<AppToWebEntity>().execute({
            //save expire time
            AuthPreference.cookieExpireTime = it.expire_time

            //update webview cookie
            NateCookieManager(context).apply {
                // Old cookies are removed before syncing, so only the cookies the server returned
                // remain.
                clearCookie()
                sync(it.cookies)
            }

            callback?.onSuccess()

        }, { e, code ->
            e.printStackTrace()
            callback?.onFail(code)
        }, {
            request?.dispose()

        }, {
            authUseCase.requestAppToWeb("/XAuth/ChkTicket/V1a", params)
        })
        disposable = request
    }

    /**
     * Wipes preferences, in-memory user data and cookies, using the application context instead of
     * this instance's context.
     */
    fun clearUserData() {
        AuthPreference.clear()
        UserData.clearUserData()
        NateCookieManager(MainAuthClient.application.applicationContext).clearCookie()
    }

    /**
     * 토큰생성을 위한 데이터생성
     */
    fun generateTokenInfo(): String {
        // Each token method creates a new TokenUpdater bound to this instance's context.
        return TokenUpdater(context).generateTokenInfo()
    }

    /**
     * 암호화된 데이터로 토큰 재사용
     */
    fun reuseToken(encData: String, callback: IResultCallback) {
        TokenUpdater(context).reuseToken(encData, callback)
    }

    /**
     * Access Token Refresh
     */
    fun tokenUpdate(callback: IResultCallback) {
        TokenUpdater(context).invalidateToken(callback)
    }

}
