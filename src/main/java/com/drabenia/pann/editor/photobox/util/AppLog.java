/*
 * Static logging entry points that take tags, messages, exceptions and intents and throw them
 * away. Every body is either empty or only forwards to another empty method, so a call costs
 * nothing beyond evaluating its arguments.
 */
package com.drabenia.pann.editor.photobox.util;

import android.content.Intent;

// Logging is disabled: these methods do nothing.
public class AppLog {

    /**
     * Subtag constants for the subTag parameter of the tagged methods below.
     */
    public static final String TAG_PANN_MEMORY = "PannMemory";
    public static final String TAG_XML_PARSER = "XmlParser";
    public static final String TAG_HTTP = "Http";
    public static final boolean DEBUG = false;

    /**
     * The message is dropped; only the subtag and the exception go on to logExceptionWithTag.
     */
    public static void logErrorWithTag(String subTag, String message, Exception e) {
        logExceptionWithTag(subTag, e);
    }

    /**
     * Synchronized on the AppLog class, so concurrent verbose calls take turns on that lock even
     * though the forwarded logDebugWithTag does nothing.
     */
    public static synchronized void logVerboseWithTag(String subTag, String msg) {
        logDebugWithTag(subTag, msg);
    }

    public static void logException(Exception e) {}

    public static void logVerbose(String msg) {}

    public static void logIntent(String subTag, Intent intent) {}

    public static void logExceptionWithTag(String subTag, Exception e) {}

    public static void logInfoWithTag(String subTag, String msg) {}

    public static void logWarningWithTagException(String subTag, String msg, Exception e) {}

    public static void logThrowable(Throwable t) {}

    public static void logDebug(String msg) {}

    public static void logWarningException(String msg, Exception e) {}

    public static void logWarningWithTag(String subTag, String msg) {}

    public static void logInfo(String msg) {}

    public static void logTraceWithTag(String subTag, String msg) {}

    public static void logTraceWithTagException(String subTag, String msg, Exception e) {}

    public static void logWarning(String msg) {}

    public static void logDebugWithTag(String subTag, String msg) {}

    public static void logTrace(String msg) {}

    public static void logFatal(String msg) {}

    public static void logFatalWithTag(String subTag, String msg) {}
}
