/*
 * Hosts the home-page BrowserWebView inside the main activity's main_home frame. The home URL is
 * chosen once from one of two string resources by App.homeUrlLive. It is loaded only when the base
 * class reports a completed login, after checkLoginAndLoad. Logged-in and failure pages open in
 * the external browser, and the pull-to-refresh handle is built once and reused.
 */
package com.drabenia.browser.natebrowser.main;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drabenia.browser.natebrowser.BrowserViewController;
import com.drabenia.browser.natebrowser.Container;
import com.drabenia.browser.natebrowser.PullToRefresh;
import com.drabenia.pann.App;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.ActivityLauncher;

public class HomeViewController extends BrowserViewController {
	private BrowserWebView webView = null;
	private FrameLayout homeContainer = null;
	private final String homeUrl;
	private Context hostContext;

	public HomeViewController(Context context) {
		super(context);
		// App.homeUrlLive picks the live or the dev URL. The field is final, so a later change of
		// the flag does not affect this controller.
		homeUrl = App.homeUrlLive ? App.getInstance().getResources().getString(R.string.MAIN_URL) : App.getInstance()
				.getResources().getString(R.string.MAIN_URL_DEV);
		initViews(context);
	}
	

	private void initViews(Context context) {
		hostContext = context;
		// The context must be a PannMainActivity whose layout contains main_home.
		homeContainer = (FrameLayout) ((PannMainActivity) context).findViewById(R.id.main_home);
		webView = new BrowserWebView(hostContext);
		homeContainer.addView(webView);
		checkLoginAndLoad();
	}

	@Override
	protected void onLoginCompleted() {
		// webView is null after refreshPage, so a login completed after that loads nothing.
		if (webView != null) {
			webView.loadUrl(homeUrl);
		}
	}

	@Override
	protected void refreshPage() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	public WebView getWebView() {
		return webView;
	}

	@Override
	protected void showLoggedInPage(String url) {
		ActivityLauncher.openBrowser(hostContext, url);
		
	}

	@Override
	protected void showLoginFailure(String url) {
		// A failed login opens the URL the same way a successful one does.
		showLoggedInPage(url);
		
	}

	@Override
	protected PullToRefresh createRefreshHandle(Activity activity, PullToRefresh pullToRefresh) {
		FrameLayout refreshableView = (FrameLayout) activity.findViewById(R.id.pann_main);
		Container mContainer = (Container) activity.findViewById(R.id.container);
		// An existing handle is returned unchanged. A new one is built only when null is passed
		// in.
		if (pullToRefresh == null) {
			pullToRefresh = new PullToRefresh(activity, refreshableView, mContainer);
		}
		return pullToRefresh;
	}
}
