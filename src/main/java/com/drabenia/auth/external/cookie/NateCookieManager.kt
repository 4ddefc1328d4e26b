/*
 * Keeps authentication cookies in the app-wide Android WebView CookieManager. sync writes each
 * CookieEntity as a cookie string. getCookie reads one value back by name. clearCookie expires the
 * names listed in authCookies under .portal.example. sync and clearCookie both end with flush so
 * that their changes are written to storage.
 */
package com.drabenia.auth.external.cookie

import android.content.Context
import android.webkit.CookieManager

import com.drabenia.auth.domain.model.CookieEntity

import java.util.Calendar

class NateCookieManager(context: Context) {

    /** 네이트 인증용 쿠키 목록 */
    private val authCookies = arrayOf(
            "SFN", "CFN", "C3RD", "RDB", "ndrn",
            "UA3", "UAKD", "ETC",
            "NOLOGIN")

    /** Context */
    private var mContext: Context? = context


    /** authCookies 에 포함된 .portal.example 쿠키들을 만료시켜 삭제한다.  */
    fun clearCookie() {
        val c = Calendar.getInstance()
        c.timeInMillis = System.currentTimeMillis()
        // The expiry is set to the current instant, so each rewritten cookie is already expired
        // and the WebView drops it.
        val s = c.time.toGMTString()
        val cm = CookieManager.getInstance()
        val cookies = cm.getCookie(".portal.example")
        // getCookie returns a string such as "a=1; b=2", or null when there are no cookies, and
        // null skips the loop.
        val cookieArray = cookies?.split(";".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        if (cookieArray != null && cookieArray.isNotEmpty()) {
            for (cookie in cookieArray) {
                // For an entry such as " SFN=", the trailing empty part is dropped, so pair[0]
                // still holds the name.
                val pair = cookie.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val name = pair[0].trim()
                // The expiry names the domain and path that sync set, or it would be a separate
                // cookie and leave the login cookie in place.
                if (authCookies.contains(name)) {
                    cm.setCookie(".portal.example", "$name=; expires=$s; path=/; domain=.portal.example")
                }
            }
        }

        cm.flush()
    }

    /**
     * CookieManager 에서 쿠키를 가져온다.
     *
     * @param siteName 쿠키 url
     * @param cookieName 검색 쿠키 키
     **/
    fun getCookie(siteName: String, cookieName: String): String {
        // The result stays empty when the site has no cookies, when the name is absent, or when
        // one of the caught exceptions is thrown. If the name appears more than once, the last
        // match wins.
        var CookieValue: String = ""

        try {
            val cookieManager = CookieManager.getInstance()
            val cookies = cookieManager.getCookie(siteName)

            if (cookies != null) {
                val temp = cookies.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (ar1 in temp) {
                    if (ar1.substringBefore("=").trim() == cookieName) {
                        // The limit of 2 keeps any '=' inside the value, so "UA3=a=b" gives "a=b".
                        val temp1 = ar1.split("=", limit = 2).toTypedArray()
                        CookieValue = temp1.getOrElse(1) { "" }
                    }
                }
            }
        } catch (e: NullPointerException) {
            return CookieValue
        } catch (e: IllegalStateException) {
            return CookieValue
        }

        return CookieValue
    }

    /**
     * WebView 의 Cookie 동기화를 수행한다.
     *
     * @param cookies 동기화할 쿠키 리스트
     */
    fun sync(cookies: ArrayList<CookieEntity>) {
        val cm = CookieManager.getInstance()

        val size = cookies.size
        for (i in 0 until size) {
            var domain = cookies[i].domain
            val name = cookies[i].name
            val value = cookies[i].value
            val maxAge = cookies[i].maxAge
            val path = cookies[i].path
            // An entry with an empty domain, name or value is skipped.
            if (domain.isNotEmpty() && name.isNotEmpty() && value.isNotEmpty()) {
                val sb = StringBuilder()
                sb.append("$name=$value")
                // An empty maxAge or "-1" adds no expires, which leaves a session cookie. A maxAge
                // of "3600" sets the expiry one hour from now. A non-numeric maxAge is silently
                // ignored by the empty catch.
                if (maxAge.isNotEmpty() && maxAge != "-1") {
                    try {
                        val expirationTimeInSecond = Integer.parseInt(maxAge)
                        val c = Calendar.getInstance()
                        c.timeInMillis = System.currentTimeMillis()
                        c.add(Calendar.SECOND, expirationTimeInSecond)
                        sb.append("; expires=" + c.time.toGMTString())
                    } catch (e: Exception) {
                    }

                }
                if (path.isNotEmpty()) {
                    sb.append("; path=$path")
                }
                sb.append("; domain=$domain")

                // The domain attribute keeps its leading dot, but the URL passed to setCookie
                // drops it, so ".portal.example" becomes "portal.example".
                if (domain.startsWith(".")) {
                    domain = domain.substring(1)
                }
                cm.setCookie(domain, sb.toString())
            }
        }
        cm.flush()
    }
}
