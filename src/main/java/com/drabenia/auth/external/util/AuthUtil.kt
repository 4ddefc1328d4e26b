/*
 * Builds client identity strings: it cuts the portal mail domain off an id, and it joins the OS
 * API level, an MD5 digest of device info, the consumer key and the app version into a
 * semicolon-separated user agent.
 */
package com.drabenia.auth.external.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

class AuthUtil {

    fun getAuthedId(id: String): String {
        return if (id.contains("@portal.example")) id.substring(0, id.indexOf("@")) else id
    }

    @Synchronized
    fun getUserAgent(context: Context, consumerKey: String): String {
        val apiVersion = Build.VERSION.SDK_INT
        val secureInfo = TelephoneInfo().getSecureInfo(context)
        var appVersion: String

        try {
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0)!!.versionName ?: "1.0"
        } catch (e: PackageManager.NameNotFoundException) {
            appVersion = "1.0"
        }

        return StringBuffer().append("Android").append(";").append(apiVersion).append(";").append(SecureUtil.enctyptByMD5(secureInfo)).append(";").append(consumerKey).append(";").append(appVersion).toString()
    }
}
