/*
 * Shows the URL from the launching intent's "url" extra in a dimmed sub-window activity with a
 * title bar, two close controls and its own progress bar. onCreate builds the layout and adds a
 * SubWindowWebView. It wires both close controls to an animated finish, then installs the chrome
 * and view clients, registers the web settings and loads the page. Each onResume starts
 * NateWebLoginTask while the user is logged in, and the task's completion callback reloads the
 * page. onPause and onResume also ask the app's login status monitor to check for changes.
 * onDestroy undoes the listener and settings registration and destroys the web view.
 */
package com.drabenia.browser.natebrowser.pannBrowser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.auth.presentation.view.LoginActivity;
import com.drabenia.browser.natebrowser.BaseWebView;
import com.drabenia.browser.natebrowser.NateWebLoginTask;
import com.drabenia.browser.natebrowser.WebSettingsConfigurator;
import com.drabenia.pann.App;
import com.drabenia.pann.R;
import app.web.util.UrlUtils;

public class PannSubBrowserctivity extends Activity implements NateWebLoginTask.NateWebLoginCallback {

    public static final String ANDROID_VERSION_NAME = "Android M";
    public static final int CENTER_GRAVITY = Gravity.CENTER;
    /**
     * url
     */
    private String url;
    private RelativeLayout titleLayer;
    public LinearLayout stopLayer;
    private ImageView closeButton;

    private FrameLayout webViewLayer = null;
    private WebView webView = null;
    /**
     * Number of consecutive progress callbacks that repeated the previous value; updateProgress
     * uses it to detect a stalled load.
     */
    private int sameProgressCount = 0;
    private int lastProgress = 0;
    /**
     * When sameProgressCount goes above this value (six repeats in a row), the bar is hidden.
     * Later updates are ignored until progress drops below 50 or reaches 100.
     */
    private final int stallThreshold = 5;

    private App app = null;
    private App.LoginStatusListener loginStatusListener = null;
    private ProgressBar progressBar;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dims the window behind this activity before the content view is set.
        applyDimBackground();
        setContentView(R.layout.nate_subwindow_activity);

        getIntent();
        // getStringExtra gives null when the extra is absent, and that value goes straight to
        // loadPage.
        url = getIntent().getStringExtra("url");
        context = this;
        titleLayer = (RelativeLayout) findViewById(R.id.nate_subwindow_title_layer);
        stopLayer = (LinearLayout) findViewById(R.id.nate_subwindow_stop_layer);
        closeButton = (ImageView) findViewById(R.id.sub_stop);

        webView = new SubWindowWebView(this);
        webViewLayer = (FrameLayout) findViewById(R.id.nate_subwindow_webViewLayout);
        webViewLayer.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        progressBar = (ProgressBar) findViewById(R.id.nate_subwindow_browserProgressBar);


        stopLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWithAnimation();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWithAnimation();
            }
        });

        app = App.getInstance();

        // Order matters: initWebView installs the clients and registers loginStatusListener, which
        // onDestroy later removes, and this happens before loadPage starts the first load.
        initWebView();
        configureWebSettings();
        loadPage(url);
    }


    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) { // 히스토리 백 먼저 하고
            webView.goBack();
        } else { // 히스토리 다 끝났으면 브라우저 종료.
            closeWithAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the settings before destroying the view, matching the register call in
        // configureWebSettings.
        app.getLoginStatusMonitor().removeListener(loginStatusListener);
        if (webView != null) {
            WebSettingsConfigurator
                    .getCurrentInstance()
                    .unregister( webView.getSettings() );
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * UrlHandler loads msg.obj as a URL only for messages with this code; it ignores any other
     * code.
     */
    static final int LOAD_URL_MESSAGE = 1001;
    final Handler handler = new UrlHandler();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Any exception from the status check is swallowed, so super.onPause is still reached.
        try {

            App.getInstance()
                    .getLoginStatusMonitor()
                    .checkStatusChange();
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (AuthUserUtil.getInstance(context).isLogined()) {
            // Runs on every resume while the user is logged in. This activity is passed as the
            // NateWebLoginCallback, and its onCompletedNateWebLogin reloads the page.
            new NateWebLoginTask( context, this ).execute(new Void[0]);
        }
        try {
            App.getInstance().getLoginStatusMonitor().checkStatusChange();
        } catch (Exception e) {
        }
        super.onResume();
    }

    class UrlHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_URL_MESSAGE) {
                String url = (String) msg.obj;
                loadPage(url);
            }
        }
    }

    @Override
    public void executeNateWebLogin() {
        // Performs the app-to-web login, using this activity as the context.
        App.getInstance()
                .appToWebLogin( context, false );
    }

    @Override
    public void onCompletedNateWebLogin() {
        reloadPage();
    }

    private void configureWebSettings() {
        final WebSettings settings = webView.getSettings();
        WebSettingsConfigurator
                .getCurrentInstance()
                .register(settings);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // With multiple windows off, links that target a new window load in this same web view.
        settings.setSupportMultipleWindows(false);
    }

    private void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * The context-menu override only defers to BaseWebView, so this behaves like a plain
     * BaseWebView.
     */
    private class SubWindowWebView extends BaseWebView {

        public SubWindowWebView(Context context) {
            super(context);
        }

        @Override
        protected void onCreateContextMenu( ContextMenu menu ) {
            super.onCreateContextMenu( menu );
        }
    }

    /**
     * When the text is null, falls back to the last started URL; does nothing if the title layer
     * was not found.
     */
    private void setTitleText(String text) {
        if (titleLayer != null) {
            if (text != null) {
                ((TextView) titleLayer.findViewById(R.id.sub_title)).setText(text);
            } else {
                ((TextView) titleLayer.findViewById(R.id.sub_title)).setText(url);
            }
        }

    }

    private void initWebView() {
        // LAYER_TYPE_NONE needs API 11, hence the version check; it leaves the web view without a
        // separate hardware or software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                updateProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitleText(view.getTitle());
                super.onReceivedTitle(view, title);
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                setTitleText(view.getTitle());
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A logout URL triggers a native logout and returns early, so the stored url is
                // not updated and the progress bar is not shown for it.
                if (PannBrowserWebView.isNateLogoutURL(url)) {
                    handleNateLogout(webView.getContext());
                    return;
                }

                // Keeps the latest started URL so setTitleText can show it when a page has no
                // title.
                PannSubBrowserctivity.this.url = url;
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                reportLoadError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                // https를 처리하기 위해 만듦.
                if (sslErrorDialogShow) {
                    handler.cancel();
                    return;
                }

                new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogStyle)).setCancelable(false).setTitle(R.string.ssl_security_warning).setMessage(R.string.ssl_warning_header)
                        .setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(R.string.ssl_go_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        handler.cancel();
                        sslErrorDialogShow = false;
                    }
                }).create().show();

                sslErrorDialogShow = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url ) {
                if (url.startsWith("about:") || url.startsWith("javascript:"))
                    return false;

                if (UrlUtils.isInternalScheme(url))
                    return false;

                // Unlike the main browser client, a link to the portal or its home just closes
                // this sub browser.
                if (PannBrowserWebView.isNateURL(url)
                        || PannBrowserWebView.isNateGoHomeURL(url)) {
                    PannSubBrowserctivity.this.finish();
                    return true;
                } else if (PannBrowserWebView.isNateLoginURL( url )) {
                    Intent intent = new Intent( context, LoginActivity.class );
                    // Tags the login request with its source through the "from" extra. The sub
                    // browser stays open, and its next onResume starts the web login if the user
                    // is now logged in.
                    intent.putExtra("from", "PannSubBrowser");
                    startActivity( intent );

                    return true;
                }else if(UrlUtils.handleExternalUrl((Activity)context, url)){
            		return true;
            	}else {
                    // Any other URL gets the default decision from WebViewClient.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            // From API 23 the system calls this overload. It unpacks the request and error into
            // the same arguments that the older overload passes on.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                reportLoadError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            // 로드 오류 처리 (현재 처리 없음)
            public void reportLoadError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        // The listener body is empty; it stays in the monitor's list until onDestroy removes it.
        loginStatusListener = new App.LoginStatusListener() {
            @Override
            public void onStatusChanged() {
            }
        };
        app.getLoginStatusMonitor().addListener(loginStatusListener);

    }

    private void loadPage(String url) {
        webView.loadUrl(url);

    }

    private void handleNateLogout(Context context) {
        // Does nothing when the user is already logged out, so a repeated logout URL does not call
        // doLogout again.
        if (!AuthUserUtil.getInstance(context).isLogined()) {
            return;
        }
        App.getInstance().doLogout();
    }

    private void closeWithAnimation() {
        // Calling overridePendingTransition right after finish sets the exit animation: the screen
        // underneath holds while this one slides out to the right.
        PannSubBrowserctivity.this.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_right);
    }

    private boolean sslErrorDialogShow = false;

    public void updateProgress(int newProgress) {

        // Progress below 50 or at 100 resets the repeat count, which also lets updates resume
        // after a stall. Example after 55: the first 60 leaves the count at 0, and each further 60
        // adds one. The seventh consecutive 60 brings the count to 6, which is above 5, so the bar
        // hides. Later calls return early until a value below 50, or 100, arrives.
        if (newProgress < 50 || newProgress == 100) {
            sameProgressCount = 0;
        }

        // 같은 진행률이 반복되어 멈춘 것으로 보이면 더 이상 갱신하지 않음.
        if (sameProgressCount > stallThreshold) {
            return;
        }

        progressBar.setProgress(newProgress);

        if (lastProgress == newProgress) {
            sameProgressCount += 1;
        } else {
            sameProgressCount = 0;
        }

        lastProgress = newProgress;

        if (sameProgressCount > stallThreshold || newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void applyDimBackground() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // FLAG_DIM_BEHIND turns dimming on, and 0.6 sets its strength on a scale from 0 (none) to
        // 1 (fully dark).
        params.dimAmount = 0.6f;
        getWindow().setAttributes(params);
    }
}
