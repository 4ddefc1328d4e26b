/*
 * Decides for each WebView navigation whether the page loads in place or the app takes over. Both
 * shouldOverrideUrlLoading overloads follow the same order: empty URLs get default handling, URLs
 * flagged by UrlReference.isBlankOrHackURL load in place, startActivityForUrl may hand the URL to
 * another app or the store, and login and home patterns are reported through the callback with
 * codes 302 and 303 instead of loading. onFormResubmission is passed to the callback unchanged.
 */
package com.drabenia.auth.internal.webview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Message
import android.text.TextUtils
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import com.drabenia.auth.internal.reference.UrlReference
import java.net.URISyntaxException

class BrowserWebViewClient(
    private val callback: BrowserWebViewClientCallback
) : WebViewClient() {

    /**
     * Returns false only when the URL does not parse as an intent URI or
     * UrlReference.isAcceptableUrl accepts it, so the WebView keeps loading; every other path
     * returns true and blocks loading.
     */
    private fun startActivityForUrl(view: WebView, url: String): Boolean {
        val intent  :Intent? = try {
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (ex: URISyntaxException) {
            return false
        }
        // Web content may start only what a link could: activities that accept links, never a
        // component or selector that the intent: URI names.
        intent!!.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null

        //전달한 url을 처리하기 위한 핸들러가 존재하는지 확인한다.(외부 앱과 연결하는기능)
        //핸들러가 없고 패키지가 지정된 경우 마켓으로 이동한다.
        if (view.context.packageManager.resolveActivity(intent!!, 0) == null) {
            // This is the package named inside an intent: URI; when no installed activity matches
            // and a package is named, the user is sent to its store page instead.
            val packageName = intent.getPackage()
            if (!packageName.isNullOrEmpty()){
                var uri = "https://play.google.com/store/apps/details?id=$packageName"
                val marketIntent = Intent(Intent.ACTION_VIEW)
                marketIntent.data = Uri.parse(uri)
                marketIntent.`package` = "com.android.vending"
                try {
                    view.context.startActivity(marketIntent)
                } catch (e: ActivityNotFoundException){

                }
                // Returns true even when the store app is missing and the exception is swallowed,
                // so the WebView still does not load the URL.
                return true;
            }
        }

        // This check runs after resolution, so URLs accepted here load in the WebView even when an
        // app could handle them.
        if(UrlReference.isAcceptableUrl(url)) {
            return false
        }
        //전달한 url에 대해 android의 기본 url schme와 다르게 Custom URI Scheme을 사용할 경우 startActivity를 호출한다.
        try {
            if (view.context is Activity) {
                (view.context as Activity).apply {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }.run {
                    // startActivityIfNeeded returns false when this activity itself would be the
                    // target; either way the method ends in true.
                    if (startActivityIfNeeded(intent, -1))
                        return true
                }
            }
        } catch (e: ActivityNotFoundException) {

        }
        //WebView의 내부 url 로딩을 return값 true로 막는다.
        return true
    }

    override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
        callback.formResubmission(view, dontResend, resend)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (TextUtils.isEmpty(url)){
            return super.shouldOverrideUrlLoading(view, url)
        }

        if(UrlReference.isBlankOrHackURL(url)) {
            return false
        }

        if(startActivityForUrl(view, url)) {
            return true
        }

        // Only URLs that startActivityForUrl let through reach this point.
        return if(Regex(UrlReference.LOGIN_M_URL).containsMatchIn(url) || Regex(UrlReference.LOGIN_N_URL).containsMatchIn(url)){
            callback.response(302)
            true
        } else if (UrlReference.isNateHomeURL(url)) {
            callback.response(303)
            true
        } else {
           super.shouldOverrideUrlLoading(view, url)
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        // A null request turns into the string "null", not an empty string, so it passes the
        // emptiness check.
        val url = request?.url.toString()

        if (TextUtils.isEmpty(url)){
            return super.shouldOverrideUrlLoading(view, request)
        }

        if(UrlReference.isBlankOrHackURL(url)) {
            return false
        }

        if(startActivityForUrl(view, url)) {
            return true
        }

        return if(Regex(UrlReference.LOGIN_M_URL).containsMatchIn(url) || Regex(UrlReference.LOGIN_N_URL).containsMatchIn(url)){
            callback.response(302)
            true
        } else if (UrlReference.isNateHomeURL(url)) {
            callback.response(303)
            true
        } else {
            super.shouldOverrideUrlLoading(view, request)
        }
    }


}
