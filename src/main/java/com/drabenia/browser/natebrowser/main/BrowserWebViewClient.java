/*
 * Decides where each navigation in a BrowserWebView goes: loaded in place, sent to a sub-browser,
 * the external browser, the login screen or an external handler. onPageStarted adds cookies for
 * some URLs, runs a logout for logout URLs and lets the web view consume URL commands. SSL errors
 * prompt the user, with sslErrorDialogShow keeping it to one dialog at a time. Both
 * onReceivedError overloads pass into handlingReceivedError.
 */
package com.drabenia.browser.natebrowser.main;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.auth.presentation.view.LoginActivity;
import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserWebView;
import app.web.util.UrlUtils;
import com.drabenia.pann.App;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.PreferenceUtil;

public class BrowserWebViewClient extends WebViewClient {
	
	private Context mContext = null;
	private PannMainActivity mBrowserActivity = null;
	private BrowserWebView mWebView = null;
	
	/**
	 * True while an SSL dialog is open. Any further SSL error in that time is cancelled at once
	 * without a dialog.
	 */
	private boolean sslErrorDialogShow = false;
	
	public BrowserWebViewClient(Context context, PannMainActivity browserActivity, BrowserWebView browserWebView) {
		this.mContext = context;
		this.mBrowserActivity = browserActivity;
		this.mWebView = browserWebView;
	}
	
	private void hideKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		
		// Form data is resent on resubmission without asking the user.
		resend.sendToTarget();
		
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		hideKeyboard(view);
		
		// 로그아웃 URL 확인
		if(url.contains("portal.example") || url.contains("community.example")) {
			// Because the checks are chained, a URL that gets cookies here is not tested against
			// the logout or command checks.
			PannBrowserWebView.addSformCookies( view.getContext(), url );
		}else if( PannBrowserWebView.isNateLogoutURL(url)) {
			// A logout URL logs the app out and returns without calling super.
			App.getInstance().doLogout();
			return;
		} else if (mWebView.executeIfUrlCommand(url)) {
			return;
		}
		
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		handlingReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
		
		if(sslErrorDialogShow == true) {
			handler.cancel();
			return;
		}
		
		// The dialog cannot be cancelled, so the handler is settled by one of the two buttons,
		// each of which also clears sslErrorDialogShow.
		new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.CustomDialogStyle)).setCancelable(false)
		.setTitle(R.string.ssl_security_warning)
		.setMessage(R.string.ssl_warning_header)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(R.string.ssl_continue, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.proceed();
				sslErrorDialogShow = false;
			}
		})
		.setNegativeButton(R.string.ssl_go_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.cancel();
				sslErrorDialogShow = false;
			}
		}).create().show();
		sslErrorDialogShow = true;
		
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		
		// about: and javascript: URLs are left to WebView before any other check, including the
		// sub-window rule.
		if(url.startsWith("about:") == true) {
			return false;
		}
		
		if(url.startsWith("javascript:") == true) {
			return false;
		}
		
		///////////////////////
		//	하위 web 페이지에서 생성된 링크는 새창으로 오픈
		///////////////////////
		if(view instanceof BrowserWebView && ((BrowserWebView) view).isSubWindow()) {
			// In a popup web view, every other link opens a sub-browser instead of loading in
			// place.
			ActivityLauncher.openSubBrowser(mContext, url);
			return true;
		}
		
		// 1. 인터널 스킴은 handling하지 않는다
		if(UrlUtils.isInternalScheme(url)) {
			return false;
		}
		
		// 2. 로그인 페이지면서 로그아웃 상태인 경우
		if(PannBrowserWebView.isNateLoginURL(url) && !AuthUserUtil.getInstance(mContext).isLogined()){
			
			// 로그인 후 리다이렉트될 url을 저장한다.
			String nextURL = UrlUtils.extractRedirectUrl(url);
			PreferenceUtil pref = PreferenceUtil.getInstance();
			if(nextURL != null){
				pref.putString(view.getContext(), "previous_url_after_login", nextURL);
			} else {
				pref.putString(view.getContext(), "previous_url_after_login", view.getUrl());
			}
			
			Intent loginActivity = new Intent(view.getContext(), LoginActivity.class);
			// REORDER_TO_FRONT brings an existing login activity forward instead of stacking a new
			// one.
			loginActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			view.getContext().startActivity(loginActivity);
			return true;
		}
		
		// 3. 메인
		else if(PannBrowserWebView.isPannHomeURL(url)){
			return false;
		} else {
			
			// 4. Custom URL Scheme을 처리한다
			if(UrlUtils.handleExternalUrl(mBrowserActivity, url)) {
				return true;
			}
			
			// 5. 그 외 모든 URL은 브라우저에서 오픈
			ActivityLauncher.openBrowser(mContext, url);
			return true;
		}
	}
	
	@Override
	@TargetApi(23)
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		
		// The API 23 form converts its request and error into the older argument list, so both
		// overloads end in handlingReceivedError.
		handlingReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
		
	}
	
	public void handlingReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		
	}
	
}
