package com.drabenia.auth.external.util

import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * A string that stays the same for this device and app install; it keys the AES-encrypted storage.
 */
class TelephoneInfo {
    fun getSecureInfo(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        return "${Build.MANUFACTURER}|${Build.MODEL}|$androidId"
    }
}
