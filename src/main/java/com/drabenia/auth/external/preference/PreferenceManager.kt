package com.drabenia.auth.external.preference

import android.content.Context
import android.content.SharedPreferences
import com.drabenia.auth.MainAuthClient

/**
 * Singleton over one private SharedPreferences file. Every read of editor builds a new Editor, so
 * each put or remove must be chained with commit() on the same call, or the change is lost.
 */
class PreferenceManager private constructor() {
    /*
     * Get Application Context
     */
    private val context: Context
        get() = MainAuthClient.application.applicationContext


    /*
     * Return preference, then object to modify that
     */
    private val editor: SharedPreferences.Editor
        get() = preferences.edit()

    /*
     * Return preference object
     */
    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

    /*
     * remove all values
     */
    fun clear(): Boolean {
        return try {
            // commit() writes synchronously. The result is true whenever no exception is thrown,
            // since commit()'s own return value is not checked.
            editor.clear().commit()
            true
        } catch (e: Exception) {
            false
        }
    }

    /*
     * @param key the key of value to get
     * @defValue the value to return if this preference does not exist
     */
    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    /*
     * @param key
     * @param defValue the value to return if this preference does not exist
     */
    fun getDouble(key: String, defValue: Double): Double {
        // Doubles are kept as their 64-bit pattern in a long slot, e.g. 1.0 is stored as
        // 0x3FF0000000000000. The default is converted the same way, so a missing key returns
        // defValue unchanged.
        return java.lang.Double.longBitsToDouble(
            preferences.getLong(
                key,
                java.lang.Double.doubleToLongBits(defValue)
            )
        )
    }

    /*
     * @param key
     * @defValue the value to return if this preference does not exist
     */
    fun getFloat(key: String, defValue: Float): Float {
        return preferences.getFloat(key, defValue)
    }


    /*
     * @param key
     * @defValue defaulr value if no such value in preference
     */
    fun getInt(key: String, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    /*
     * @param key
     * @defValue defaulr value if no such value in preference
     */
    fun getLong(key: String, defValue: Long): Long {
        return preferences.getLong(key, defValue)
    }


    /*
     * @param key
     * @param defValue the defalut value if there is no previous value
     */
    fun getString(key: String, defValue: String): String {
        val string = preferences.getString(key, defValue)
        // Falls back to an empty string if the platform returns null, so callers always get a
        // non-null value.
        return string ?: ""
    }

    /**
     * Alias of getString. It is declared nullable but never returns null.
     */
    fun getValue(key: String, defValue: String): String? {
        return getString(key, defValue)
    }

    /*
     * @param key
     */
    fun remove(key: String): Boolean {
        try {
            editor.remove(key).commit()
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /*
     * @param key
     * @param value Value to set
     */
    fun setBoolean(key: String, value: Boolean): Boolean {
        try {
            editor.putBoolean(key, value).commit()
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /*
     * @param key
     * @param value Value to set
     */
    fun setDouble(key: String, value: Double): Boolean {
        try {
            // Must be read back through getDouble. A plain getLong on this key returns the raw bit
            // pattern, not the number.
            editor.putLong(key, value.toRawBits()).commit()
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /*
     * @param key
     * @param value Value to set
     */
    fun setFloat(key: String, value: Float): Boolean {
        try {
            editor.putFloat(key, value).commit()
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /*
     * @param key
     * @param value Value to set
     */
    fun setInt(key: String, value: Int): Boolean {
        try {
            editor.putInt(key, value).commit()
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /*
     * @param key
     * @param value Value to set
     */
    fun setLong(key: String, value: Long): Boolean {
        try {
            editor.putLong(key, value).commit()
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /*
     * @param key
     * @param value Value to set
     */
    fun setString(key: String, value: String): Boolean {
        try {
            editor.putString(key, value).commit()
            return true
        } catch (e: Exception) {
            return false
        }
    }

    fun setValue(key: String, value: String): Boolean {
        return setString(key, value)
    }

    companion object {
        /**
         * Created lazily on the first sInstance access, then reused.
         */
        private var preferencesManager: PreferenceManager? = null
        /**
         * Only ever set here, so every access uses the default file name.
         */
        private var preferenceName = DEFAULT_PREFERENCE_FILENAME

        private const val DEFAULT_PREFERENCE_FILENAME = "SKCOMMS_ACCOUNTDATA"

        /*
         * Create Singleton object
         * @return PreferenceManager
         */
        val sInstance: PreferenceManager
            get() {
                if (preferencesManager == null) {
                    preferencesManager = PreferenceManager()
                }
                // Not null at this point, because the branch above assigned it.
                return preferencesManager as PreferenceManager
            }
    }
}
