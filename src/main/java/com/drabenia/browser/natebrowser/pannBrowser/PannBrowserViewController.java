/*
 * Creates a PannBrowserWebView at construction, adds it to the host activity's main_home
 * FrameLayout and looks up the floating progress bar, so callers can drive page loads and progress
 * display through this controller. The constructor context must be a PannBrowserActivity, because
 * bindViews casts it and loadFromIntent casts the stored hostContext again. Base-class login
 * callbacks end in loadUrl or a reload. After refreshPage destroys the web view and clears the
 * field, loadUrl and onLoginCompleted do nothing and getWebView returns null.
 */
package com.drabenia.browser.natebrowser.pannBrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.drabenia.browser.natebrowser.BrowserViewController;
import com.drabenia.browser.natebrowser.PullToRefresh;
import com.drabenia.pann.R;

/*
 * PannBrowserActivity의 웹뷰와 프로그레스바를 관리함.
 */

public class PannBrowserViewController extends BrowserViewController {
    private PannBrowserWebView webView = null;
    private FrameLayout container = null;
    private ProgressBar progressBar = null;
    private Context hostContext;

    public PannBrowserViewController(Context context) {
        super(context);

        bindViews(context);
    }

    private void bindViews(Context context) {
        hostContext = context;
        // Throws ClassCastException if the context is not a PannBrowserActivity.
        AppCompatActivity activity = (PannBrowserActivity) context;
        container = (FrameLayout) activity.findViewById(R.id.main_home);
        webView = new PannBrowserWebView(hostContext);
        container.addView(webView);
        progressBar = (ProgressBar) activity.findViewById(R.id.floatingProgressBar);
    }



    /**
     * A failed login loads the same target page as a successful one.
     */
    @Override
    protected void showLoginFailure(String targetPage) {
        showLoggedInPage(targetPage);
    }


    @Override
    protected void onLoginCompleted() {
        WebView view = webView;
        if (view != null) {
            view.reload();
        }
    }

    @Override
    protected void refreshPage() {
        if (webView != null) {
            webView.destroy();

            webView = null;
        }
    }

    public void loadUrl(String url) {
        if (webView == null) {
            return;
        }

        webView.doLoadURL( hostContext, url );
    }

    public void showProgress() {
        if (progressBar == null) return;
        progressBar.setVisibility(View.VISIBLE);
        // bringToFront raises the bar within its own parent, so children added later do not cover
        // it.
        progressBar.bringToFront();
    }

    public void hideProgress() {
        if (progressBar == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returning null means this controller supplies no pull-to-refresh handle.
     */
    @Override
    protected PullToRefresh createRefreshHandle(Activity activity, PullToRefresh refresh) {
        return null;
    }

    public PannBrowserWebView getWebView() {
        return webView;
    }

    @Override
    protected void showLoggedInPage(String targetPage) {
        loadUrl(targetPage);
    }

    public void loadFromIntent(Intent intent) {
        if (intent == null)
            return;

        String url = ((PannBrowserActivity)hostContext).getUrlFromIntent(intent);

        intent.getStringExtra("newtab");
        // Both a null and an empty URL end here without loading anything.
        if (url == null) {
            return;
        }
        if (url != null) {
            if (url.equals("")) {
                return;
            }
        }

        loadUrl(url);
    }

    public void updateProgress(int newProgress) {
        if (progressBar == null) return;

        progressBar.setProgress(newProgress);

        // Hides the bar when loading completes or when the value is negative. For example, 40 only
        // moves the bar, while 100 sets it full and then hides it.
        if( newProgress < 0 || newProgress == 100 ) {
            hideProgress();
        }
    }

}
