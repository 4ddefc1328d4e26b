/*
 * Abstract base that connects a web context menu and a pull-to-refresh handle to a web view, and
 * turns login and menu callbacks into subclass hooks. The constructor builds the menu helper with
 * this controller as its callback, then asks the subclass for the refresh handle. bindWebView must
 * be called afterwards to attach that handle. checkLoginAndLoad runs a NateWebLoginTask for
 * signed-in users and goes straight to onLoginCompleted for everyone else.
 */
package com.drabenia.browser.natebrowser;

import android.app.Activity;
import android.content.Context;
import android.view.ContextMenu;
import android.webkit.WebView;

import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.pann.App;

public abstract class BrowserViewController implements WebContextMenu.ContextMenuCallback,
		NateWebLoginTask.NateWebLoginCallback
{
	// Common fields
	private Context context = null;
	private WebContextMenu contextMenuHelper = null;
	private PullToRefresh pullToRefresh = null;

	public BrowserViewController(Context context)
	{
		this.context = context;

		contextMenuHelper = new WebContextMenu(context);
		contextMenuHelper.setCallback(this);
		// createRefreshHandle runs inside this constructor, before any subclass field
		// initializers, and receives the still-null pullToRefresh. The context must be an
		// Activity, or the cast fails.
		pullToRefresh = createRefreshHandle((Activity) this.context, pullToRefresh);
	}
	
	/**
	 * Called when NateWebLogin is finished or not needed.
	 */
	protected abstract void onLoginCompleted();

	/**
	 * Called from onOpenLink.
	 * @param anUrl
	 */
	protected abstract void showLoggedInPage(String anUrl);
	
	/**
	 * Called from onViewImage.
	 * @param anUrl
	 */
	protected abstract void showLoginFailure(String anUrl);
	
	/**
	 * Called from reloadPage.
	 */
	protected abstract void refreshPage();
	
    /**
     * Fills the context menu for the given web view.
     * @param anActivity
     * @param aCmd
     */
	public void onCreateContextMenu(Activity anActivity, WebView aCmd,
			ContextMenu aContextMenu)
	{
		if (contextMenuHelper == null)
			return;

		contextMenuHelper.populateContextMenu(anActivity, aCmd, aContextMenu);
	}

	public void reloadPage() {
		refreshPage();
	}

	protected abstract PullToRefresh createRefreshHandle(Activity activity, PullToRefresh pullToRefresh);


	public enum LoadingStatus
	{
		INIT, LOADING, LOADED
	};

	@Override
	public void executeNateWebLogin()
	{
		// Hands the web login to App with this controller as its callback, so completion returns
		// through onCompletedNateWebLogin.
		App.getInstance().appToWebLoginWithCallback(context, false, this);
	}

	@Override
	public void onCompletedNateWebLogin()
	{
		onLoginCompleted();
	}

	/**
	 * Viewing an image is routed to showLoginFailure, while opening a link is routed to
	 * showLoggedInPage.
	 */
	@Override
	public void onViewImage(String anUrl)
	{
		showLoginFailure(anUrl);
	}

	@Override
	public void onOpenLink(String anUrl)
	{
		showLoggedInPage(anUrl);
	}

	public void checkLoginAndLoad()
	{
		// Signed-in users get a web login task first and reach onLoginCompleted through its
		// callback. Everyone else reaches it directly.
		boolean loggedIn = AuthUserUtil.getInstance(context).isLogined();

		if (loggedIn) {
			new NateWebLoginTask(context, this).execute(new Void[0]);
		} else {
			onLoginCompleted();
		}
	}
	
	/**
	 * Attaching the web view is what switches pull-to-refresh on. If the subclass returned no
	 * handle, this does nothing.
	 */
	public void bindWebView(WebView webview) {
		if(pullToRefresh != null)
			pullToRefresh.setWebView(webview);
	}
}
