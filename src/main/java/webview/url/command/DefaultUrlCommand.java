package webview.url.command;

import android.app.Activity;

import app.web.util.UrlUtils;

/**
 * First in every browser's command chain: the wtai:// telephony links.
 */
public class DefaultUrlCommand implements UrlCommand {
    @Override
    public boolean execute(Activity activity, String url) {
        return url != null && UrlUtils.handleWtaiUrl(activity, url);
    }
}
