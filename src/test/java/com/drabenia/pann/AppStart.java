package com.drabenia.pann;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the host starts the real App (TestApp: stand-in, Firebase's init
 * provider) and the launcher activity, runs the main looper, and prints each screen the app moves
 * to. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashWindow.class, launcher).setup().get();
        print(splash);
        PannMainActivity main = Host.follow(PannMainActivity.class);
        Host.run(3000);
        print(main);
        // the action bar's logo opens the drawer menu
        main.findViewById(R.id.ab_left_logo).performClick();
        Host.run(500);
        System.out.println("  drawer: " + Host.texts(main.findViewById(R.id.left_drawer_listview)));
    }


    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("  shows: " + Host.texts(activity));
        String url = Host.webViewUrl(activity);
        if (url != null) {
            System.out.println("  web view loads: " + url);
        }
    }
}
