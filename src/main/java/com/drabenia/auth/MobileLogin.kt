/*
 * Reads the stored token pair and the auto-login flag from AuthPreference, and passes the server
 * calls to one Connect that is built on first use. isLogin needs both the token and the token
 * secret to be non-empty, so a pair with only one half stored counts as logged out.
 */
package com.drabenia.auth

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.Window
import com.drabenia.auth.databinding.DialogAuthCustomButtonLayoutBinding
import com.drabenia.auth.external.connect.Connect
import com.drabenia.auth.external.preference.AuthPreference
import com.drabenia.auth.external.reference.ParameterConstant
import com.drabenia.auth.external.user.UserData

/**
 * The login state and the auth server calls, as the host app sees them (through AuthUserUtil).
 */
class MobileLogin(private val context: Context) {

    /**
     * Built lazily, so creating a MobileLogin costs nothing until a call needs it; every call on
     * this instance then shares the same Connect.
     */
    private val connect by lazy { Connect(context) }

    fun isLogin(): Boolean = AuthPreference.accessToken.isNotEmpty() && AuthPreference.accessTokenSecret.isNotEmpty()

    fun token(): String = AuthPreference.accessToken

    fun tokenSecret(): String = AuthPreference.accessTokenSecret

    /**
     * Returns the shared UserData object itself, so every MobileLogin sees the same user data.
     */
    fun userData(): UserData = UserData

    /**
     * The flag is stored as one of two ParameterConstant values; any stored value other than
     * ENABLE_AUTO_LOGIN reads as false.
     */
    var isAutoLogin: Boolean
        get() = AuthPreference.auto_login == ParameterConstant.ENABLE_AUTO_LOGIN
        set(value) {
            AuthPreference.auto_login = if (value) ParameterConstant.ENABLE_AUTO_LOGIN else ParameterConstant.DISABLE_AUTO_LOGIN
        }

    fun logout(callback: IResultCallback?) = connect.logout(callback)

    /**
     * Asks first; only the confirm button logs out.
     */
    fun logoutDialog(activity: Activity, callback: IResultCallback?) {
        val dialog = Dialog(activity)
        val binding = DialogAuthCustomButtonLayoutBinding.inflate(LayoutInflater.from(activity))
        binding.message.setText(R.string.auth_logout_message)
        // Confirm dismisses the dialog and then logs out with the caller's callback; cancel only
        // dismisses, so the callback is never called in that case.
        binding.confirm.setOnClickListener {
            dialog.dismiss()
            logout(callback)
        }
        binding.cancel.setOnClickListener { dialog.dismiss() }
        // requestWindowFeature has to run before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.show()
    }

    fun clearUserData() = connect.clearUserData()

    fun reuseToken(encData: String, callback: IResultCallback) = connect.reuseToken(encData, callback)

    fun setCuckooToken(token: String) {
        AuthPreference.cuckooToken = token
    }

    fun appToWeb(callback: IResultCallback?) = connect.appToWeb(callback)

    fun invalidate(callback: IResultCallback) = connect.tokenUpdate(callback)

    fun generateAppToAppInfo(): String = connect.generateTokenInfo()

    /**
     * Brings the WebView's login cookies up to date with the app's login.
     */
    fun syncCookie() = connect.appToWeb()
}
