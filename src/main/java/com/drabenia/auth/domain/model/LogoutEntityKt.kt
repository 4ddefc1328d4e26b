/*
 * Splits a logout response on '&' into trimmed tokens. The first gives the token and the second
 * gives a boolean result, each after its key prefix is stripped.
 */
package com.drabenia.auth.domain.model

import java.util.StringTokenizer

fun LogoutEntity.transformer(): LogoutEntity = this.run {
    LogoutEntity(this@transformer.source).apply {
        val st = StringTokenizer(source, "&")
        val length = st.countTokens()
        val value = arrayOfNulls<String>(length)
        (0 until length).forEach {
            value[it] = st.nextToken().trim { it <= ' ' }
        }
        responseToken = value[0].toString().removePrefix(TOKEN_PREFIX)
        // Only the exact text "true" after the prefix gives true; any other value gives false.
        response = value[1].toString().removePrefix(RESPONSE_PREFIX) == "true"
    }
}

const val TOKEN_PREFIX = "oauth_token="
const val RESPONSE_PREFIX = "return="
