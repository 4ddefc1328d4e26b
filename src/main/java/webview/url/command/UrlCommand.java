package webview.url.command;

import android.app.Activity;

/**
 * A URL the browser hands to the app instead of loading it; execute returns true when it took the
 * URL.
 */
public interface UrlCommand {
    boolean execute(Activity activity, String url);
}
