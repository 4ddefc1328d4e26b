/*
 * Collects string constants for authentication with the web side: request parameter names, names
 * of fields read from login responses, a few fixed flag values, and the cookie domain and name.
 * Every member is a compile-time constant, so a changed value is inlined into each use site once
 * the code is rebuilt.
 */
package com.drabenia.auth.external.reference

object ParameterConstant {
    ///////////////////////////////////////////////
    // App to Web parameter
    const val RSA_VER: String = "rsa_ver"
    const val RSA_PW: String = "pw"
    const val RAND: String = "rand"
    const val APP_TO_WEB_VERSION: String = "version"
    /**
     * A value rather than a parameter name, like the two auto-login flags below; it holds the same
     * text as ENABLE_AUTO_LOGIN but is a separate constant, so editing one leaves the other as it
     * was.
     */
    const val APP_TO_WEB_VERSION_VALUE: String = "2"
    const val APP_TO_WEB_TP: String = "TP"

    const val X_AUTH_KV: String = "x_auth_kv"
    const val X_AUTH_UA: String = "x_auth_ua"
    const val X_AUTH_AUTO_LOGIN: String = "x_auth_autologin"
    const val X_AUTH_CUCKOO_TOKEN: String = "x_auth_cuckoo_token"

    const val NATE: String = "NATE"

    /**
     * Parameter in using from, to Web
     */
    const val X_AUTH_USER_ID: String = "x_auth_userid"
    const val X_AUTH_PASSWORD: String = "x_auth_password"
    const val X_AUTH_OTP: String = "x_auth_otp"
    const val X_AUTH_TP: String = "x_auth_tp"
    const val X_AUTH_USER_CAPTCHAR: String = "x_auth_captchar"
    const val DISABLE_AUTO_LOGIN: String = "0"
    const val ENABLE_AUTO_LOGIN: String = "2"

    /**
     * Parameter for Taste to access token
     */
    const val CHECK_ACCESS_TOKEN: String = "token"
    const val CHECK_ACCESS_TOKEN_SECRET: String = "token_secret"

    const val REUESE_TOKEN_CUST_NAME: String = "CUST_NM"
    /**
     * Holds the same text as X_AUTH_TP, so both name one key; changing either alone makes them
     * diverge.
     */
    const val REUESE_TOKEN_TP: String = "x_auth_tp"
    const val REUESE_TOKEN_TV: String = "TV"
    const val REUESE_TOKEN_KV: String = "KV"
    const val REUESE_TOKEN_AUTO_LOGIN: String = "x_auth_exp_code"

    const val LOGOUT_SFN: String = "sfn"

    /**
     * nate_app response parameter
     */
    const val LOGIN_R_LOGIN_ID: String = "LOGIN_ID"
    const val LOGIN_R_STAT_UA3N: String = "STAT_UA3N"
    const val LOGIN_R_TOKEN: String = "oauth_token"
    const val LOGIN_R_TOKEN_SECRET: String = "oauth_token_secret"
    const val LOGIN_R_CAPTCHA_KEY: String = "oauth_captchakey"

    /**
     * Spelled differently from REUESE_TOKEN_CUST_NAME ("CustNM" against "CUST_NM"), so the two are
     * not interchangeable.
     */
    const val LOGIN_R_CUST_NAME: String = "CustNM"
    const val LOGIN_R_STAT_UA3C: String = "STAT_UA3C"
    const val LOGIN_R_STAT_UAKD: String = "STAT_UAKD"
    const val LOGIN_R_ADULT_AUTH_EXP = "ADULT_AUTH_EXP"
    const val LOGIN_R_USER_TYPE = "USER_TYPE"
    const val LOGIN_R_SSO = "SSO"
    const val LOGIN_R_USER_STAT = "USER_STAT"
    const val LOGIN_R_SKP_SSO_TOKEN = "SKP_SSO_TOKEN"
    const val LOGIN_R_SKP_CYWORLD_UNITED = "SKP_CYWORLD_UNITED"
    const val LOGIN_R_SKP_NATE_UNITED = "SKP_NATE_UNITED"

    /**
     * Under cookie rules the leading dot lets the cookie match this domain and its subdomains.
     */
    const val COOKIE_DOMAIN = ".drabenia.com"
    const val COOKIE_NAME: String = "SFN"
}
