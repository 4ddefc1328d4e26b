/*
 * Runs a Single built by the caller on the IO scheduler, delivers results on the Android main
 * thread, and routes them through private interceptors to the caller's callbacks. Failures reach
 * onError together with a code from ResponseAuthConverter. Each execute call stores its callbacks
 * in shared fields before subscribing, so one instance holds only the latest pair.
 */
package com.drabenia.auth.domain.wrapper

import com.drabenia.auth.external.reference.code.ResponseAuthConverter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.net.UnknownHostException

class SingleDisposableWrapper<T> : DisposableWrapper() {

    /**
     * Set by execute before subscribing; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var success: (T) -> Unit
    private lateinit var error: (Throwable, Int) -> Unit

    /**
     * This indirection reads the field at emission time, so a later execute on the same instance
     * also replaces the callback for earlier pending subscriptions.
     */
    private val interceptSuccess: (T) -> Unit = { success(it) }

    // Turns the failure into a user-facing message, converts it to a code and forwards both
    private val interceptError: (Throwable) -> Unit = {
        val isHttpException = it is HttpException
        val defaultMessage = "죄송합니다.\n일시적으로 서비스 이용이 불가능합니다.\n잠시 후 다시 이용해 주세요."
        val errorMessage = when (isHttpException) {
            true -> {
                // For HTTP failures the raw error body text is used; if this throws, for example
                // through the !! on a null response, the HTTP status message is used instead.
                try {
                    (it as HttpException).response()!!.errorBody()?.source()?.readUtf8()
                        ?: defaultMessage
                } catch (e: Exception) {
                    (it as HttpException).message()
                }
            }
            false -> {
                when (it) {
                    is UnknownHostException -> {
                        "서비스 연결이 원활하지 않습니다.\n연결 상태를 확인 후 다시 시도해 주세요."
                    }
                    else -> defaultMessage
                }
            }
        }
        val messageCode = ResponseAuthConverter().convertMessageToCode(
            code = 9002,
            message = errorMessage
        )
        error(it, messageCode)
    }

    fun execute(
        onSuccess: (T) -> Unit,
        onError: (Throwable, Int) -> Unit,
        build: () -> Single<T>
    ): Disposable {
        success = onSuccess
        error = onError
        val builder = build()
        return builder
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(interceptSuccess, interceptError)
    }

    /**
     * Same as the overload above, but onFinished runs through doFinally after success, error or
     * disposal.
     */
    fun execute(
        onSuccess: (T) -> Unit,
        onError: (Throwable, Int) -> Unit,
        onFinished: () -> Unit = {},
        build: () -> Single<T>
    ): Disposable {
        success = onSuccess
        error = onError
        val builder = build()
        val doFinally = builder
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(onFinished)
        return doFinally.subscribe(interceptSuccess, interceptError)
    }
}
