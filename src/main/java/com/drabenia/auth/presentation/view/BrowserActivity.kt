/*
 * Loads the URL from EXTRA_URL (empty when it is missing) into a JavaScript-enabled WebView whose
 * client reports back through the callback methods here. Back steps through the page history
 * before closing the screen, and pull-to-refresh reloads the page.
 */
package com.drabenia.auth.presentation.view

import android.os.Bundle
import android.os.Message
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.drabenia.auth.R
import com.drabenia.auth.databinding.ActivityAuthBrowserBinding
import com.drabenia.auth.internal.webview.BrowserWebViewClient
import com.drabenia.auth.internal.webview.BrowserWebViewClientCallback
import com.drabenia.auth.presentation.viewmodel.BrowserViewModel

/**
 * The login screen's web pages (find id / password, join, help, policies). A page that leads to the
 * login form or the portal home closes it, back on the login screen.
 */
class BrowserActivity : AppCompatActivity(), BrowserWebViewClientCallback {

    companion object {
        const val EXTRA_URL = "url"
    }

    private lateinit var binding: ActivityAuthBrowserBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_auth_browser)
        binding.viewModel = BrowserViewModel()
        binding.webview.settings.javaScriptEnabled = true
        binding.webview.webViewClient = BrowserWebViewClient(this)
        binding.refresh.setOnRefreshListener {
            binding.webview.reload()
            // The spinner stops at once rather than when the reload finishes.
            binding.refresh.isRefreshing = false
        }
        binding.webview.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    override fun onBackPressed() {
        if (binding.webview.canGoBack()) binding.webview.goBack() else super.onBackPressed()
    }

    override fun formResubmission(view: WebView, dontResend: Message, resend: Message) {
        // Resends a form POST on reload or revisit every time, without asking the user.
        resend.sendToTarget()
    }

    override fun response(code: Int) {
        // Any code closes the screen; 302 and 303 are not told apart.
        finish()
    }
}
