package com.drabenia.auth.internal.webview

import android.os.Message
import android.webkit.WebView

interface BrowserWebViewClientCallback {
    fun formResubmission(view: WebView, dontResend: Message, resend: Message)

    /**
     * 302: the page went to the login form; 303: the page went to the portal home.
     */
    fun response(code: Int)
}
