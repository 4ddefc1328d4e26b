/*
 * Splits an RSA key response into trimmed tokens and copies tokens 1, 2 and 4 into a new
 * RSAEntity.
 */
package com.drabenia.auth.domain.model

import java.util.StringTokenizer

fun RSAEntity.transformer(): RSAEntity = this.run {
    RSAEntity(this@transformer.source).apply {
        // StringTokenizer treats '|' and '^' as separate delimiters and skips empty tokens, so
        // "a|^|b" yields a and b.
        val st = StringTokenizer(source, "|^|")
        val length = st.countTokens()
        val value = arrayOfNulls<String>(length)
        (0 until length).forEach {
            value[it] = st.nextToken().trim { it <= ' ' }
        }

        commonKey = value[1].toString()
        publicKey = value[2].toString()
        publicKeyVersion = value[4].toString()
    }
}
