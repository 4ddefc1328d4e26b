/*
 * Hosts a SettingBookMarkBrowserWebView inside the bookmark settings screen and drives its
 * progress bar, plugging into the login hooks of BrowserViewController. The constructor binds
 * views at once, so the context must be a SettingBookMarkBrowserActivity whose layout already
 * holds the main_bookmark_home container and floatingProgressBar. Login success and login failure
 * both end in loadUrl, and a completed login reloads the current page. After refreshPage the web
 * view is gone, and every web-view method becomes a no-op because each one checks for null first.
 */
package com.drabenia.pann.setting.bookmark;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.drabenia.browser.natebrowser.BrowserViewController;
import com.drabenia.browser.natebrowser.PullToRefresh;
import com.drabenia.pann.R;
import com.drabenia.pann.setting.boardbookmark.view.SettingBookMarkBrowserActivity;
import com.drabenia.pann.setting.boardbookmark.view.SettingBookMarkBrowserWebView;

public class BookmarkBrowserController extends BrowserViewController {
    private Context hostContext;
    private SettingBookMarkBrowserWebView webView = null;
    private FrameLayout container = null;
    private ProgressBar progressBar = null;

    public BookmarkBrowserController(Context context) {
        super(context);
        bindViews(context);
    }

    public void bindViews(Context context) {
        hostContext = context;
        // The cast throws ClassCastException for any other kind of context, and findViewById
        // returns null if setContentView has not run yet, which would make addView fail.
        container = ((SettingBookMarkBrowserActivity)context).findViewById(R.id.main_bookmark_home);
        webView = new SettingBookMarkBrowserWebView(hostContext);
        container.addView(webView);
        progressBar = ((SettingBookMarkBrowserActivity)hostContext).findViewById(R.id.floatingProgressBar);
    }

    @Override
    protected void onLoginCompleted() {
        if(webView != null) {
            webView.reload();
        }
    }
    @Override
    public void refreshPage() {
        if(webView != null) {
            // refreshPage does not reload the page. It tears the web view down and clears the
            // field, so getWebView returns null afterwards and loadUrl and onLoginCompleted do
            // nothing.
            webView.destroy();
            webView = null;
        }
    }
    public SettingBookMarkBrowserWebView getWebView() {return  webView;}
    public void hideProgressBar() {
        if(progressBar == null) {return;}
        progressBar.setVisibility(View.GONE);
    }
    public void showProgressBar() {
        if(progressBar == null) {return;}
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
    }
    public void loadUrl(String url) {
        if(webView == null) {return;}
        webView.loadUrl(url);
    }
    @Override
    protected void showLoggedInPage(String url) {
        loadUrl(url);
    }
    @Override
    protected void showLoginFailure(String url) {
        // A failed login loads the same URL as a successful one.
        showLoggedInPage(url);
    }
    public void updateProgress(int progress) {
        if(progressBar == null) {return;}
        progressBar.setProgress(progress);
        // Values from 0 to 99 keep the bar visible, while exactly 100 or any negative value also
        // hides it. For example, 42 only sets the progress, but 100 or -1 hides the bar.
        if(progress >= 0 && progress != 100) {return;}
        hideProgressBar();
    }
    @Override
    protected PullToRefresh createRefreshHandle(Activity activity, PullToRefresh pullToRefresh) {
        // Returning null means this controller supplies no pull-to-refresh handle.
        return null;
    }
}
