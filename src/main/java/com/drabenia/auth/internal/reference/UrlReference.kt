/*
 * Collects fixed portal URLs and URL fragments for the policy, help, account recovery, login and
 * logout pages, along with helpers that classify URLs. The home checks split a URL with the parse
 * lambdas below, which wrap java.net.URI, and then compare the host, path and query against the
 * portal's home hosts. isAcceptableUrl and isBlankOrHackURL instead test the raw string.
 */
package com.drabenia.auth.internal.reference

import java.net.URI
import java.net.URISyntaxException
import java.util.regex.Pattern

object UrlReference {
    const val POLICY_PRIVATE = "https://www.portal.example/policy/privacy.html"
    const val POLICY_LEGAL = "https://www.portal.example/policy/legal.html"

    const val LOGIN_GOOGLE_AD_URL = "https://cyad1.portal.example/html.kti/mportal/applogin@sbt_Top3"

    const val FIND_ID_URL = "https://member.portal.example/mportal/helpdesk/find.sk"
    /**
     * Ends at an empty r_url= value, so a return URL is left to be appended.
     */
    const val FIND_PW_URL = "https://member.portal.example/mportal/helpdesk/findPWForm.sk?r_url="
    const val JOIN_URL = "https://member.portal.example/mportal/Member/Regist/ConfirmPolicy.sk?r_url=http%3A%2F%2Fm.portal.example%2F&cp=mologin"

    /**
     * Unlike the constants above, these carry no scheme.
     */
    const val LOGIN_M_URL = "xo.portal.example/mportal/Login.sk"
    const val LOGIN_N_URL = "xo.portal.example/Login.sk"
    const val LOGOUT_BY_USER_URL = "logouttype=user"

    const val LOGOUT_M_URL = "xo.portal.example/logout.jsp"
    const val LOGOUT_N_URL = "xo.portal.example/rlogout.jsp"
    const val CLOSE_WEBVIEW = "CloseWebview.sk"

    const val HELP = "https://m.helpdesk.portal.example/m/faq/FaqList.jsp?pageNo=1&parentNodeId=&iRowsPerPage=&nodeId=NODE0000003505&kbId=&surveyType=FAQAF&checkPageNo="
    const val CUSTOMER_CENTER = "https://m.helpdesk.portal.example/"
    private fun isNateHomePcURL(url: String): Boolean {
        val host = parseHost(url)
        val query = parseQuery(url)

        if (host == null || query == null) {
            return false
        }
        // 홈 도메인 체크
        if (host.equals("www.portal.example", ignoreCase = true) ||
            host.equals("ndev.portal.example", ignoreCase = true) ||
            host.equals("mdev.portal.example", ignoreCase = true) ||
            host.equals("portal.example", ignoreCase = true)
        ) {
            if (query.isEmpty()) {
                return false
            } else if (!query.contains("f=mnate", ignoreCase = true)) {
                return true
            }
            return false
        }
        return false
    }

    /**
     * This is a case-sensitive prefix check only, so "About:blank" returns false.
     */
    fun isBlankOrHackURL(url: String): Boolean {
        return url.startsWith("about:") || url.startsWith("tsw2://")
    }

    fun isNateHomeURL(url: String): Boolean {
        val host = parseHost(url)
        val path = parsePath(url)
        val query = parseQuery(url)

        if (host == null) {
            return false
        } else if (host.equals("m.portal.example", ignoreCase = true) ||
            host.equals("www.portal.example", ignoreCase = true) ||
            host.equals("ndev.portal.example", ignoreCase = true) ||
            host.equals("mdev.portal.example", ignoreCase = true) ||
            host.equals("portal.example", ignoreCase = true)
        ) {
            if (path.isEmpty()) {
                // 패스가 비어 있으면 홈으로 판정
                return true
            } else if (path.equals("/", ignoreCase = true)) {
                // 패스가 /이면 쿼리까지 확인
                if (query == null) {
                    return true
                } else if (!query.isEmpty()) {
                    if (query.contains("f=nate_app_home", ignoreCase = true)) {
                        return true
                    }
                }
            }
        }
        return false
    }
    /**
     * Matches case-insensitively: the URL must start with http, https or file followed by "://",
     * or with inline, data, about or javascript followed by a colon; anything may follow.
     */
    private val ACCEPTED_URI_SCHEMA = Pattern.compile(
        "(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):)(.*)"
    )

    fun isAcceptableUrl(url: String): Boolean {
        return ACCEPTED_URI_SCHEMA.matcher(url).matches()
    }

    /**
     * Each parse lambda gives the URI component, which is null when the URL lacks that part. It
     * gives an empty string only when the URL fails to parse, so callers see both cases.
     */
    val parseHost = { url: String ->
        try {
            URI(url).host
        } catch (e: URISyntaxException) {
            ""
        }
    }

    val parseScheme = { url: String ->
        try {
            URI(url).scheme
        } catch (e: URISyntaxException) {
            ""
        }
    }

    val parsePath = { url: String ->
        try {
            URI(url).path
        } catch (e: URISyntaxException) {
            ""
        }
    }

    val parseQuery = { url: String ->
        try {
            URI(url).query
        } catch (e: URISyntaxException) {
            ""
        }
    }
}
