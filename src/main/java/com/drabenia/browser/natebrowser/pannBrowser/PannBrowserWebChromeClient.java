/*
 * Adds to the bookmark browser's chrome client a single sub window at a time, along with progress,
 * file chooser and window closing hooks. onCreateWindow tears down any earlier sub window view
 * before handing a new one to the WebView through the transport message, and destory releases it.
 * Progress goes to the activity's view controller only while that controller exists. File chooser
 * requests are passed to the main web view. A page that closes the main window finishes the
 * activity.
 */
package com.drabenia.browser.natebrowser.pannBrowser;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.drabenia.pann.setting.boardbookmark.view.SettingBookMarkBrowserWebChromeClient;

/**
 * The pann browser's chrome: page progress into the browser's progress bar, sub windows and the
 * file chooser; full screen video and JavaScript dialogs as the bookmark browser has them.
 */
public class PannBrowserWebChromeClient extends SettingBookMarkBrowserWebChromeClient {

	/**
	 * All but mSubWebView come from the constructor; mSubWebView is the open sub window's view,
	 * null when there is none.
	 */
	private Context mContext = null;
	private PannBrowserActivity mBrowserActivity = null;
	private PannBrowserWebView mWebView = null;
	private PannBrowserWebView mSubWebView = null;

	public PannBrowserWebChromeClient(Context context, PannBrowserActivity activity, PannBrowserWebView webView) {
		super(context, activity, webView);
		mContext = context;
		mBrowserActivity = activity;
		mWebView = webView;
	}

	/**
	 * Destroys the sub window view, if any, and clears the field, so a second call does nothing.
	 */
	@Override
	public void destory() {
		if (mSubWebView != null) {
			mSubWebView.destroy();
			mSubWebView = null;
		}
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
		// Drops the previous sub window first, so at most one exists at a time.
		destory();
		mSubWebView = new PannBrowserWebView(mContext, true);
		// The WebView expects the new view in the message's transport, and sending the message
		// hands it over; returning true tells the WebView a window was made.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(mSubWebView);
		resultMsg.sendToTarget();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// While the controller is null, progress is not shown anywhere.
		if (mBrowserActivity.getBrowserViewController() != null) {
			mBrowserActivity.getBrowserViewController().updateProgress(newProgress);
		}
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		// Returning true, per WebChromeClient's contract, commits to answering filePathCallback
		// later rather than letting the WebView fall back.
		mWebView.openFileChooserForUpload(mBrowserActivity, filePathCallback, fileChooserParams);
		return true;
	}

	@Override
	public void onCloseWindow(WebView window) {
		// Only the main view closing ends the activity; a sub window asking to close is ignored
		// here.
		if (window == mWebView) {
			mBrowserActivity.finish();
		}
	}
}
