/*
 * Several names share each level: debug, d and log go to Log.d; info and i go to Log.i; verbose
 * and trace go to Log.v. warn, w and logWarning go to Log.w. error, e, logError, exception and
 * logException go to Log.e. The one argument forms of debug, verbose and log use the NatePann tag.
 */
package com.drabenia.pann.common.util;

import android.util.Log;

/**
 * Static log facade over android.util.Log. Message parts given as varargs are joined with a space.
 */
public class Logger {

    private static final String DEFAULT_TAG = "NatePann";

    /**
     * Parts go through StringBuilder.append(Object), so join("a", null, 3) gives "a null 3" and no
     * parts give an empty message. A space goes in only once text exists, so join("", "x") gives
     * "x".
     */
    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * String.valueOf turns a null message into the text null before it reaches Log.
     */
    public static void debug(String msg) { Log.d(DEFAULT_TAG, String.valueOf(msg)); }

    public static void debug(String tag, Object... msgs) { Log.d(tag, join(msgs)); }

    public static void d(String tag, Object... msgs) { Log.d(tag, join(msgs)); }

    public static void info(String tag, Object... msgs) { Log.i(tag, join(msgs)); }

    public static void i(String tag, Object... msgs) { Log.i(tag, join(msgs)); }

    public static void verbose(String msg) { Log.v(DEFAULT_TAG, String.valueOf(msg)); }

    public static void trace(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }

    public static void log(String msg) { Log.d(DEFAULT_TAG, String.valueOf(msg)); }

    public static void log(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void warn(String tag, Throwable e) { Log.w(tag, e); }

    public static void warn(String tag, String msg, Throwable e) { Log.w(tag, msg, e); }

    public static void w(String tag, Object... msgs) { Log.w(tag, join(msgs)); }

    public static void logWarning(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

    public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    /**
     * The Throwable forms use the exception's toString as the message and pass the exception
     * along, so the stack trace is logged too.
     */
    public static void error(String tag, Throwable e) { Log.e(tag, String.valueOf(e), e); }

    public static void error(String tag, String msg, Throwable e) { Log.e(tag, msg, e); }

    public static void e(String tag, Object... msgs) { Log.e(tag, join(msgs)); }

    public static void logError(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void exception(String tag, Throwable e) { Log.e(tag, String.valueOf(e), e); }

    public static void logException(String tag, Throwable e) { Log.e(tag, String.valueOf(e), e); }
}
