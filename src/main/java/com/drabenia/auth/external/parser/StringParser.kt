/*
 * Splits a query-style response such as "a=1&b=2" on '&' and returns the URL-decoded value for a
 * given parameter name.
 */
package com.drabenia.auth.external.parser

import java.net.URLDecoder

class StringParser(response: String) {

    private var responseStr: Array<String>? = response.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

    fun getParameter(parameter: String): String? {
        // Splitting on every '=' keeps only the text between the first and second '='. A bare
        // "key=" yields null.
        val result = responseStr!!.find { it.startsWith("$parameter=") }?.split("=".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()

        return if (result != null && result.isNotEmpty() && result.size > 1) {
            URLDecoder.decode(result[1].trim { it <= ' ' }, "utf-8")
        } else null

    }

}
