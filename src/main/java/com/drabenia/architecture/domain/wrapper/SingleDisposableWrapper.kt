/*
 * Builds a Single through the supplied lambda, subscribes to it on the io scheduler and delivers
 * onSuccess or onError on the Android main thread, returning the Disposable for cancellation.
 */
package com.drabenia.architecture.domain.wrapper

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers.io

/**
 * Each pending subscription reports to the handlers passed to its own execute call.
 */
class SingleDisposableWrapper<T> : DisposableWrapper() {
    fun execute(
        onSuccess: (T) -> Unit,
        onError: (Throwable) -> Unit,
        build: () -> Single<T>
    ): Disposable {
        // build() runs on the calling thread; only the subscription work moves to io.
        return build().subscribeOn(io()).observeOn(mainThread()).subscribe(
            onSuccess,
            onError
        )
    }

    fun execute(
        onSuccess: (T) -> Unit,
        onError: (Throwable) -> Unit,
        onFinished: () -> Unit = {},
        build: () -> Single<T>
    ): Disposable {
        // doFinally calls onFinished after success, error or disposal.
        return build().subscribeOn(io()).observeOn(mainThread())
            .doFinally(onFinished)
            .subscribe(onSuccess, onError)
    }
}
