/*
 * Builds a filled LoginEntity from the raw login response stored in source, looking up one key per
 * field through StringParser. transformer returns a new instance with the same source and leaves
 * the receiver unchanged. The private parameter helper does each lookup and turns an empty source
 * into empty values.
 */
package com.drabenia.auth.domain.model

import android.text.TextUtils
import com.drabenia.auth.external.parser.StringParser

fun LoginEntity.transformer(): LoginEntity = this.run {
    LoginEntity(this.source).apply {
        // A null lookup result becomes an empty string, so no field is ever left null.
        accessToken = this@transformer.parameter("oauth_token") ?: ""
        accessTokenSecret = this@transformer.parameter("oauth_token_secret") ?: ""
        userName = this@transformer.parameter("CustNM") ?: ""
        dormant = this@transformer.parameter("USER_STAT") ?: ""
        adult = this@transformer.parameter("ADULT_AUTH_EXP") ?: ""
        sso = this@transformer.parameter("SSO") ?: ""
        stat_ua3n = this@transformer.parameter("STAT_UA3N") ?: ""
        stat_ua3c = this@transformer.parameter("STAT_UA3C") ?: ""
        stat_uakd = this@transformer.parameter("STAT_UAKD") ?: ""
        skp_sso_token = this@transformer.parameter("SKP_SSO_TOKEN") ?: ""
        nate_united_yn = this@transformer.parameter("SKP_NATE_UNITED") ?: ""
        cyworld_united_yn = this@transformer.parameter("SKP_CYWORLD_UNITED") ?: ""
        login_user_type = this@transformer.parameter("USER_TYPE") ?: ""
        login_id = this@transformer.parameter("LOGIN_ID") ?: ""
        captchaKey = this@transformer.parameter("oauth_captchakey") ?: ""
    }
}

private fun LoginEntity.parameter(key: String): String? = with(this) {
    // When source is empty, every key yields an empty string and no parser is built.
    if (TextUtils.isEmpty(source)) ""
    else StringParser(source).getParameter(key)
}
