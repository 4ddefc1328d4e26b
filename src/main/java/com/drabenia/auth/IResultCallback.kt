package com.drabenia.auth

/**
 * Result of an auth request: onSuccess, or onFail with one of the ResponseAuthCode / converter codes.
 */
interface IResultCallback {
    fun onSuccess()
    fun onFail(failCode: Int)
}
