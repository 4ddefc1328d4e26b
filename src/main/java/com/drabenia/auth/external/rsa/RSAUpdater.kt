/*
 * Fetches an RSA public key from the server and stores it in AuthPreference, where
 * RSAPasswordManager reads it to encrypt passwords. A request is sent only when the device is
 * online and either the stored key or its version is empty. The fields build the API, repository
 * and use case in declaration order, each from the one before.
 */
package com.drabenia.auth.external.rsa

import android.content.Context
import android.text.TextUtils
import app.net.client.ApiClient
import app.net.client.status.NetworkStatus
import com.drabenia.auth.MainAuthClient
import com.drabenia.auth.data.repository.AuthRepository
import com.drabenia.auth.data.source.remote.AuthRemoteDataSource
import com.drabenia.auth.data.source.remote.IAuthApi
import com.drabenia.auth.domain.model.RSAEntity
import com.drabenia.auth.domain.usecase.AuthUseCase
import com.drabenia.auth.domain.wrapper.SingleDisposableWrapper
import com.drabenia.auth.external.preference.AuthPreference
import io.reactivex.disposables.Disposable
import java.util.HashMap

/**
 * RSA 업데이트 클래스
 *
 * @property context 컨텍스트
 */
internal class RSAUpdater(private val context: Context) {

    private val networkBuilder: ApiClient by lazy { MainAuthClient.netWorkBuilder() }
    /**
     * Holds the running request; the completion callback disposes it.
     */
    private var disposable: Disposable? = null
    private var authApi: IAuthApi = networkBuilder.createService(IAuthApi::class.java)
    private var authRepository: AuthRepository = AuthRepository(AuthRemoteDataSource(authApi))
    private var authUseCase: AuthUseCase = AuthUseCase(authRepository)

    /**
     * 난수 8자리 구성
     *
     * @return 난수
     */
    private fun getRandomSeq(): String {
        // Math.random() is in [0, 1), so this is 0 to 99,999,999 and never exceeds eight digits.
        val tempInt = (1 * Math.random() * 100000000).toInt()
        var seq_no = tempInt.toString() + ""
        // Leading zeros are added up to eight digits: 1234567 becomes "01234567".
        while (seq_no.length < 8)
            seq_no = "0$seq_no"
        return seq_no
    }

    /**
     * RSA 요청 서버 API 호출
     *
     */
    fun requestRSA() {
        if (!NetworkStatus.isNetworkAvailable(context)) {
            return
        }

        // 저장된 공개키가 없을 때만 요청
        if (TextUtils.isEmpty(AuthPreference.publicKey) || TextUtils.isEmpty(AuthPreference.publicKeyVersion)) {
            val requestRsaParams: HashMap<String, String> = hashMapOf()
            requestRsaParams["rand"] = getRandomSeq()
            // Success saves the key, version and common key; errors only print a trace, so the
            // stored values stay empty and the next call retries.
            disposable = SingleDisposableWrapper<RSAEntity>().execute({ response: RSAEntity ->
                AuthPreference.publicKey = response.publicKey
                AuthPreference.publicKeyVersion = response.publicKeyVersion
                AuthPreference.commonKey = response.commonKey
            }, { e: Throwable, _: Int ->
                e.printStackTrace()
            }, { disposable?.dispose() }) {
                // The eight-digit "rand" value is sent as the request's only parameter.
                authUseCase.requestRSA("/OAuth/GetPubKey/V1a", requestRsaParams)
            }
        }
    }
}
