package com.drabenia.pann.common.util;

import android.webkit.WebStorage;

/**
 * The WebView's stored site data (local storage, databases).
 */
public class WebStorageUtil {
    public static void clearWebStorage() {
        WebStorage.getInstance().deleteAllData();
    }
}
