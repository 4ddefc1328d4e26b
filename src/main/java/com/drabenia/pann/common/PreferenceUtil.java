/*
 * Wraps one private SharedPreferences file, looked up by name on each call through whatever
 * Context is passed. Reads return the given default when the key is missing, and writes use apply.
 */
package com.drabenia.pann.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key/value settings, kept in one SharedPreferences file.
 */
public class PreferenceUtil {

    private static final String PREFS_NAME = "pann_preferences";
    private static final PreferenceUtil instance = new PreferenceUtil();

    /**
     * The instance holds no state of its own, so every call depends only on its Context argument.
     */
    public static PreferenceUtil getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so an immediate read
        // sees the value, but no failure is reported.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public String getStringOrDefault(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A key stored with another type makes the SharedPreferences getter throw ClassCastException.
     */
    public int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
