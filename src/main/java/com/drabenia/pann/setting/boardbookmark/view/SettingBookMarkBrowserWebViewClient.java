package com.drabenia.pann.setting.boardbookmark.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabenia.pann.PannInfoManager;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.model.ServicePrefs;

public class SettingBookMarkBrowserWebViewClient extends WebViewClient {

	private Context mContext = null;
	private SettingBookMarkBrowserActivity mBrowserActivity = null;
	private SettingBookMarkBrowserWebView mWebView = null;
	/**
	 * Package-private flag that is false from onPageStarted until onPageFinished.
	 */
	boolean isLoaded = false;
	
    /**
     * Leaves the activity and web view null. The page callbacks then skip every activity step,
     * while URL routing still works through mContext.
     */
    public SettingBookMarkBrowserWebViewClient(Context context) {
    	mContext = context;
    }
	
    public SettingBookMarkBrowserWebViewClient(Context context, SettingBookMarkBrowserActivity activity, SettingBookMarkBrowserWebView webView) {
    	mContext = context;
    	mBrowserActivity = activity;
    	mWebView = webView;
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // instanceof is also false when no activity was given.
        if(mBrowserActivity instanceof SettingBookMarkBrowserActivity) {
        	mBrowserActivity.loadCookieState();
        	if(mBrowserActivity.getBookmarkController() != null) {
        		mBrowserActivity.getBookmarkController().hideProgressBar();
        	}
        }
        isLoaded = true;
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if(mBrowserActivity instanceof SettingBookMarkBrowserActivity) {
        	if(mBrowserActivity.getBookmarkController() != null) {
        		mBrowserActivity.getBookmarkController().showProgressBar();
        	}
        }
        isLoaded = false;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String overrideUrl) {
    	if((overrideUrl.startsWith("about:") 
    			|| overrideUrl.startsWith("tsw2://")
    			|| overrideUrl.contains(PannInfoManager.getInfo(mContext).getMyBookmark())
    			|| overrideUrl.contains("bookmark"))) {
    		return false;
    	} else {
    		ActivityLauncher.openBrowser(mContext, Intent.FLAG_ACTIVITY_SINGLE_TOP, overrideUrl);
    		return true;
    	}
    }
    
}
