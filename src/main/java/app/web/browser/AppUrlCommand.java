package app.web.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import webview.url.command.UrlCommand;

/**
 * The app's own links (pann://…) in a page go to the app, which opens the screen they name.
 */
public class AppUrlCommand implements UrlCommand {

    private static final String APP_SCHEME = "pann://";

    @Override
    public boolean execute(Activity activity, String url) {
        if (url == null || !url.startsWith(APP_SCHEME)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
        return true;
    }
}
