package app.web;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Patterns the browser code checks typed text and link targets against.
 */
public class WebPatterns {

    public static final Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;

    /** Null becomes "", and surrounding white space is dropped. */
    public static String normalizeUrl(String url) {
        return url == null ? "" : url.trim();
    }
}
