/*
 * A BaseWebView that wires itself to a BrowserWebViewClient and a BrowserWebChromeClient and
 * exposes a small JavaScript bridge. Each constructor ends in initNateBrowserWebView, which treats
 * the context as the PannMainActivity host. Video and popup state are read and cleared through the
 * chrome client. destroy releases the popup window before the base view is destroyed.
 */
package com.drabenia.browser.natebrowser.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.drabenia.browser.natebrowser.BaseWebView;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.setting.NotiPrefs;

import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class BrowserWebView extends BaseWebView {
	
	private PannMainActivity browserActivity = null;
	private BrowserWebViewClient mBrowserWebViewClient = null;
	private BrowserWebChromeClient mBrowserWebChromeClient = null;
	
	private Context mContext = null;
	
	public BrowserWebView(Context context) {
		super(context);
		
		initNateBrowserWebView(context);
		
	}
	
	/**
	 * The context is cast to PannMainActivity, so passing any other context throws
	 * ClassCastException.
	 */
	private void initNateBrowserWebView(Context context) {
		
		mContext = context;
		browserActivity = (PannMainActivity) mContext;
		
		mBrowserWebViewClient = new BrowserWebViewClient(mContext, browserActivity, this);
		setWebViewClient(mBrowserWebViewClient);
		
		mBrowserWebChromeClient = new BrowserWebChromeClient(mContext, browserActivity, this);
		setWebChromeClient(mBrowserWebChromeClient);
		
		// Pages reach AndroidBridge under the name "natePannApp". Only methods marked
		// @JavascriptInterface, here updateBookmark, can be called from JavaScript.
		addJavascriptInterface(new AndroidBridge(), "natePannApp");
		
	}
	
	/**
	 * WebView API의 특정 메서드를 호출한다.
	 * @param methodName : WebView.class안에 있는 메서드명
	 */
	public void callHiddenWebViewMethod(String methodName){
		// Looks up a public no-argument WebView method by name and invokes it on this view. Any
		// failure, such as an unknown name, is ignored.
		try {
			Method method = WebView.class.getMethod(methodName);
			method.invoke(this);
		} catch( Exception e ) { }
	}
	
	@Override
	public void destroy() {
		
		// The chrome client's popup window is destroyed first, then both clients are dropped and
		// loading stops before the base destroy.
		if(mBrowserWebChromeClient != null) {
			mBrowserWebChromeClient.destory();
		}
		
		mBrowserWebViewClient = null;
		mBrowserWebChromeClient = null;
		
		stopLoading();
		destroyDrawingCache();
		
		super.destroy();
		
	}
	
	public void hideVideoView() {
		
		mBrowserWebChromeClient.onHideCustomView();
		
	}
	
	public boolean isVideoViewShown() {
		
		return mBrowserWebChromeClient.isVideoViewShown();
		
	}
	
	@Override
	protected void onCreateContextMenu(final ContextMenu menu) {
		
		browserActivity.getBrowserController().onCreateContextMenu(browserActivity, this, menu);
		
	}
	
	private class AndroidBridge {
		@JavascriptInterface
		public void updateBookmark(){
			NotiPrefs.setInitialized(true);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Read by BrowserWebViewClient.shouldOverrideUrlLoading to send links from popup windows to a
	 * sub-browser.
	 */
	private boolean isSubWindow = false;
	public boolean isSubWindow() { return isSubWindow; }
	
	public BrowserWebView(Context context, boolean isSubWindow) {
		super(context);
		
		this.isSubWindow = true;
		
		initNateBrowserWebView(context);
		
	}

	public BrowserWebView(Context context, BrowserWebView webView) {
		super(context);
		
		initNateBrowserWebView(context);
		
	}
	
	public BrowserWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initNateBrowserWebView(context);
		
	}
	
	public BrowserWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initNateBrowserWebView(context);
		
	}
	
}
