/*
 * Exposes login state and login actions to callers outside the auth package through one
 * process-wide instance that wraps a single MobileLogin. Every public method forwards straight to
 * that MobileLogin, so tokens, user data and the auto-login flag live there. Its only logic of its
 * own is the lazy creation of the instance and the login check made before token validation.
 */
package com.drabenia.auth.external.util;

import android.app.Activity;
import android.content.Context;

import com.drabenia.auth.IResultCallback;
import com.drabenia.auth.MobileLogin;

/**
 * 로그인 정보 및 API를 외부에서 사용하기 위한 클래스.
 */
public class AuthUserUtil {

    /**
     * Volatile so that a thread reading a non-null reference outside the lock also sees a fully
     * built object with its MobileLogin set.
     */
    private static volatile AuthUserUtil             instance;

    private MobileLogin mobileLogin;

    private AuthUserUtil(Context context) {
        mobileLogin = new MobileLogin(context);
    }

    /**
     * Double-checked locking: the unlocked read skips synchronization once the instance exists,
     * and the second read inside the lock stops two racing first callers from each building one.
     * Only the first call's context builds MobileLogin; contexts passed on later calls are
     * ignored.
     */
    public static AuthUserUtil getInstance(Context context) {
        AuthUserUtil i = instance;
        if (i == null) {
            synchronized (AuthUserUtil.class) {
                i = instance;
                if (i == null) {
                    instance = i = new AuthUserUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * 앱 간 로그인 정보를 리턴함.
     */
    public String generateAppToAppInfo() {
        return mobileLogin.generateAppToAppInfo();
    }

    public String getAuthToken() {
        return mobileLogin.token();
    }

    public String getAuthTokenSecret() {
        return mobileLogin.tokenSecret();
    }

    public String getDormant() {
        return mobileLogin.userData().dormant();
    }

    public String getUserLoginId() {
        return mobileLogin.userData().loginId();
    }

    public String getUserName() {
        return mobileLogin.userData().userName();
    }

    public boolean isAutoLogin() {
        return mobileLogin.isAutoLogin();
    }

    /**
     * 로그인 정보를 가지고 있는지 리턴합니다.
     *
     * @return boolean
     */
    public boolean isLogined() {
        return mobileLogin.isLogin();
    }

    /**
     * 로그아웃 팝업을 뜨게 합니다.
     */
    public void logoutDialog(Activity activity, IResultCallback listener) {
        mobileLogin.logoutDialog(activity, listener);
    }

    /**
     * 계정정보를 리셋시킵니다.
     */
    public void clearAuthToken() {
        mobileLogin.clearUserData();
    }

    /**
     * 토큰을 재사용합니다.
     *
     * @param token    - 토큰값
     * @param listener 결과 콜백
     */
    public void reuseToken(String token, IResultCallback listener) {
        mobileLogin.reuseToken(token, listener);
    }

    /**
     * 자동로그인 설정을 저장 합니다.
     */
    public void setAutoLogin(boolean isAuto) {
        mobileLogin.setAutoLogin(isAuto);
    }


    public void setCuckooToken(String token) {
        mobileLogin.setCuckooToken(token);
    }

    public void logout(final com.drabenia.auth.IResultCallback listener) {
        mobileLogin.logout(listener);
    }

    public void appAppToWebLogin(final com.drabenia.auth.IResultCallback listener) {
        mobileLogin.appToWeb(listener);
    }

    /**
     * When MobileLogin reports no login, nothing is sent and the listener is never called, so
     * callers must not wait on it in that case.
     */
    public void checkAccessToken(IResultCallback listener) {
        // 로그인이 되어있지 않다면 TOKEN 을 송수신하지 않도록 한다.
        if(mobileLogin.isLogin()) {
            mobileLogin.invalidate(listener);
        }
    }
}
