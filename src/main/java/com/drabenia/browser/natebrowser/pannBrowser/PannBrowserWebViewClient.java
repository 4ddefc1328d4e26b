/*
 * Handles page lifecycle and navigation callbacks for a PannBrowserWebView hosted in a
 * PannBrowserActivity. onPageStarted deals with app-scheme links, logout URLs and in-page
 * commands, and only then hides the bottom bar and shows progress. onPageFinished records the
 * redirect URL, clears history when the web view asked for it, updates the bottom bar and talk
 * parameter, hides progress and syncs cookies. shouldOverrideUrlLoading returns true when it
 * handles a URL natively and false to let the WebView load it. isLoaded is set true at the end of
 * onPageFinished and false at the end of any onPageStarted that does not return early.
 */
package com.drabenia.browser.natebrowser.pannBrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.auth.presentation.view.LoginActivity;
import com.drabenia.pann.App;
import com.drabenia.pann.R;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.util.DeviceUtil;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.util.StatClick;
import app.web.util.UrlUtils;

public class PannBrowserWebViewClient extends WebViewClient {

    private Context mContext = null;
    private PannBrowserActivity mBrowserActivity = null;
    private PannBrowserWebView mWebView = null;
    /**
     * Set while an SSL warning dialog is on screen. While it is set, further SSL errors are
     * cancelled without opening another dialog, and the dialog's cancel button clears it.
     */
    private boolean sslErrorDialogShow = false;
    boolean isLoaded = false;

    public PannBrowserWebViewClient(Context context, PannBrowserActivity browserActivity, PannBrowserWebView webView) {
        mContext = context;
        mBrowserActivity = browserActivity;
        mWebView = webView;

    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Always resends the form data when a page asks to resubmit, without asking the user.
        resend.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.log("PannBrowser", " onPageFinished url : " + url);
        mWebView.setRedirectUrl(url);

        // mClearHistory is a one-shot flag on the web view: it is reset before clearHistory runs,
        // so only this finished load clears the history.
        if (mWebView.mClearHistory) {
            mWebView.mClearHistory = false;
            mWebView.clearHistory();
        }

        try {
            url.substring(0, 22);
        } catch (Exception e) {

        }

        // The instanceof test also acts as a null check, since the field is already typed as
        // PannBrowserActivity.
        if (mBrowserActivity instanceof PannBrowserActivity) {
            mBrowserActivity.updateBottomBarType();

            mBrowserActivity.setTalkParam(mWebView.redirectUrl());

            //progress bar 사라지게 하기
            if (mBrowserActivity.getBrowserViewController() != null) {
                mBrowserActivity.getBrowserViewController().hideProgress();
            }
        }
        // Flushes cookies set during the load to persistent storage.
        CookieSyncManager.getInstance().sync();

        isLoaded = true;

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.log("PannBrowser", " onPageStarted url : " + url);

        // For URLs containing either of these hosts, cookies are added through addSformCookies
        // before the page loads.
        if (url.contains("portal.example") || url.contains("community.example")) {
            PannBrowserWebView.addSformCookies(view.getContext(), url);
        }

        // 앱 스킴 링크는 앱에서 처리하고 브라우저를 닫음
        if (url.startsWith("nate")) {
            // The return skips the bottom-bar and progress changes below, because the activity is
            // finishing.
            DeviceUtil.parseNotiLink(view.getContext(), url);
            mBrowserActivity.finish();
            return;
        }

        // A NullPointerException from the logout check or the command handling is only printed,
        // and the page start then goes on to the progress display.
        try {
            if (PannBrowserWebView.isNateLogoutURL(url)) {
                mWebView.doNateLogout(view.getContext());
                return;
            } else if (mWebView.executeIfUrlCommand(url)) {
                // 웹뷰 안에서 브라우저를 컨트롤 하기 위한 커맨드 처리
                // PannBrowserWebView 참고.
                return;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (mBrowserActivity instanceof PannBrowserActivity) {
            mBrowserActivity.setBottomBarVisible(false);
            if (mBrowserActivity.getBrowserViewController() != null) {
                mBrowserActivity.getBrowserViewController().showProgress();
            }
        }

        isLoaded = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        if (sslErrorDialogShow) {
            handler.cancel();
            return;
        }

        // The dialog cannot be dismissed with back and has only a cancel button, so the handler is
        // cancelled in every path shown here.
        new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.CustomDialogStyle)).setCancelable(false).setTitle(R.string.ssl_security_warning)
                .setMessage(R.string.ssl_warning_header).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(R.string.ssl_go_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                handler.cancel();
                sslErrorDialogShow = false;
            }
        }).create().show();

        // show() does not block, so the flag is raised as soon as the dialog appears, before any
        // button press.
        sslErrorDialogShow = true;

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.log("PannBrowser", " shouldOverrideUrlLoading url : " + url);

        if (url.startsWith("about:") || url.startsWith("javascript:")) { // about:
            // or
            // javascript:
            // scheme는
            // 기본
            // 컨트롤 하지
            // 않음
            return false;
        }

        // 로그아웃 처리 중일 경우
        if (mWebView.logoutWorking()) {
            // While a logout is in progress, every navigation other than about: and javascript: is
            // swallowed.
            return true;
        }
        // 서브브라우저로 열어야 하는 경우.
        if (view instanceof PannBrowserWebView) {
            // A sub-window web view hands each remaining link to the separate sub browser instead
            // of navigating itself.
            if (((PannBrowserWebView) view).isSubWindow()) {
                ActivityLauncher.openSubBrowser( mContext, url );
                return true;
            }
        }
        // 내부적으로 커스터마이징 한 스킴은 예외처리해준다
        if (UrlUtils.isInternalScheme(url)) {
            return false;
        }

        if (url.equalsIgnoreCase(mContext.getResources().getString(R.string.WEBVIEW_COMMAND_CLOSE)) || url.equalsIgnoreCase(mContext.getResources().getString(R.string.WEBVIEW_COMMAND_CLOSE_HTTPS))) {
            // 닫기가 왔을 경우에 Activity finish();
            mBrowserActivity.finish();
            return true;
        } else if (PannBrowserWebView.isPannReplyURL(url)) {
            // 답글 페이지 예외처리
            mWebView.openPannReplyModule(url);
            return true;
        } else if (PannBrowserWebView.isNateLoginURL(url)) {
            // 로그인 후 돌아올 url 저장하고 로그인 화면으로 이동
            PreferenceUtil.getInstance().putString(view.getContext(), "previous_url_after_login", view.getUrl());
            // Stores the page that was showing, not the login URL, so that page can be restored
            // after login.
            Intent intent = new Intent(view.getContext(), LoginActivity.class);
            view.getContext().startActivity(intent);
            return true;
        } else if (url.startsWith("nate") && url.substring(7).startsWith("main")) {
            // 메인으로 이동하기
            if (DeviceUtil.isPackageInstalled(mContext, "com.drabenia.android.portalmini")) {
                mWebView.goToNateAppHome();
            }
            return true;
        } else if (UrlUtils.handleExternalUrl(mBrowserActivity, url)) {
            // 외부 URL 스킴 핸들러
            return true;
        } else if (PannBrowserWebView.isNateURL(url) || PannBrowserWebView.isNateGoHomeURL(url)) {
            // 관련 app 이동
            if (DeviceUtil.isPackageInstalled(mContext, "com.drabenia.android.portalmini")) {
                mWebView.goToNateAppHome();
                return true;
            } else {
                // Unlike the main-page link, a related URL falls back to normal loading when the
                // package is missing.
                return false;
            }
        }
        // 간편가입 완료 커맨드
        else if (url.equals(mContext.getResources().getString(R.string.WEBVIEW_COMMAND_AFTER_EASYJOIN))) {
            // For a logged-out user the easy-join command gets no special handling, and the
            // WebView loads it.
            if (!AuthUserUtil.getInstance(mContext).isLogined()) {
                return false;
            }
            // Marks logout as in progress before doLogout, so shouldOverrideUrlLoading swallows
            // later navigation while the dialog is up.
            mWebView.setLogoutWorking(true);
            App.getInstance().doLogout();
            // The user must pick a button. Login sends one page stat, opens LoginActivity and
            // closes the browser. Cancel sends a different stat and goes to the app home.
            new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.CustomDialogStyle)).setCancelable(false)
                    .setTitle("알림").setMessage("포털&커뮤니티 계정이 연동되어\n재로그인이 필요합니다.").setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("로그인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            if (mContext != null) {
                                StatClick.sendPageStat(mContext, "ANN420");
                            }

                            //Login 페이지로 이동
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mBrowserActivity.startActivity(intent);
                            mBrowserActivity.finish();
                        }
                    }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    if (mContext != null) {
                        StatClick.sendPageStat(mContext, "ANN421");
                    }

                    mWebView.goToNateAppHome();
                }
            }).create().show();

            return true;
        } else {
            return false;
        }

    }

}
