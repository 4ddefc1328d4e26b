/*
 * Drives a cold start of the app through its launcher intent and checks what the main screen ends
 * up showing for each sign-in state. Each test calls launch, which sets up SplashWindow from the
 * package's launcher intent, follows it to the PannMainActivity it opens and runs Host before
 * handing that activity back. The sign-in tests first leave a stored login in AuthUserUtil through
 * AuthTestSupport. StandIn is read for how often the app asked for each server path, and one test
 * sets it to answer with a maintenance notice, which tearDown undoes.
 */
package com.drabenia.pann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.auth.AuthTestSupport;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Holds the StandIn that counts requests per path and whose content settings shape the answers
     * the app gets.
     */
    private StandIn standIn;
    private AuthUserUtil auth;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.get();
        auth = AuthUserUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // setUp never sets maintenanceCode, so clearing it here keeps the maintenance setting of
        // one test out of the launches of the others.
        standIn.content.maintenanceCode = null;
    }

    private PannMainActivity launch(Intent extras) throws InterruptedException {
        // The launcher intent is the one the home screen sends, so the start runs through
        // SplashWindow as a tap on the icon would; extras, when given, are merged into it, e.g.
        // the encData of the app-to-app test.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) launcher.putExtras(extras);
        Robolectric.buildActivity(SplashWindow.class, launcher).setup();
        // SplashWindow hands over to PannMainActivity; Host.follow returns that next activity, and
        // Host.run(1500) lets it run on before the test reads its state.
        PannMainActivity main = Host.follow(PannMainActivity.class);
        Host.run(1500);
        return main;
    }

    /**
     * Leaves a signed-in account stored, which the next launch then starts from.
     */
    private static void login() throws Exception {
        AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
    }

    /**
     * Row texts of the left drawer list, which tell the signed-in menus from the signed-out ones.
     */
    private static List<String> drawer(Activity main) {
        return Host.texts(main.findViewById(R.id.left_drawer_listview));
    }

    @Test
    public void loggedOutStartShowsTheServiceMenusAndTheHomePage() throws Exception {
        PannMainActivity main = launch(null);

        List<String> rows = drawer(main);
        assertTrue(rows.toString(), rows.containsAll(List.of("Today's talk", "Ranking", "Video", "Pann Cartoon", "Log in")));
        assertEquals(main.getString(R.string.MAIN_URL), Host.webViewUrl(main));
        // The start request is made once per launch; a second call would make this count 2.
        assertEquals(1, standIn.count("/OApi/RestApiSSL/PANN/app/startpann"));
    }

    @Test
    public void autoLoginStartChecksTheTokenAndShowsTheBookmarks() throws Exception {
        login();
        PannMainActivity main = launch(null);

        assertTrue(standIn.count("/XAuth/ChkAccessToken/V1a") > 0);
        assertTrue(auth.isLogined());
        // The bookmark rows can show up later than the drawer itself, so the test waits for one of
        // them before checking the rest.
        Host.await(() -> drawer(main).contains("Humor"));
        assertTrue(drawer(main).toString(), drawer(main).containsAll(List.of("Daily", "[StarTeam]", "Today's talk")));
    }

    @Test
    public void aTokenRevokedElsewhereSignsOutAtTheNextStart() throws Exception {
        AuthTestSupport.start();
        AuthTestSupport.login("newbie", "fresh-start-3");
        String token = auth.getAuthToken();
        // a logout on the web or on another device
        RequestBody revoke = new FormBody.Builder().add("token", token).add("token_secret", auth.getAuthTokenSecret()).build();
        new OkHttpClient().newCall(new Request.Builder()
                .url("https://oauth.portal.example/OAuth/RemoveAccessToken/V1a").post(revoke).build()).execute().close();
        assertFalse(standIn.signIn.isValid(token));

        PannMainActivity main = launch(null);

        Host.await(() -> !auth.isLogined());
        assertEquals("", auth.getAuthToken());
        Host.await(() -> drawer(main).contains("Log in"));
    }

    @Test
    public void aStoredLoginWithoutAutoLoginIsLoggedOutAtStart() throws Exception {
        login();
        String token = auth.getAuthToken();
        // The token stays stored, but with auto login off the start both signs out locally and
        // ends the token at the server, as the signIn check shows.
        auth.setAutoLogin(false);

        launch(null);

        assertFalse(auth.isLogined());
        assertFalse(standIn.signIn.isValid(token));
    }

    @Test
    public void anEncDataExtraLogsInWithTheOtherAppsToken() throws Exception {
        login();
        // encData is built from a live session and the local token is then cleared, so a login
        // after launch can only come from the extra, through exactly one ReproduceAccessToken
        // call.
        String encData = auth.generateAppToAppInfo();
        auth.clearAuthToken();

        Intent extras = new Intent().putExtra("encData", encData);
        launch(extras);

        assertTrue(auth.isLogined());
        assertEquals(1, standIn.count("/XAuth/ReproduceAccessToken/V1"));
    }

    @Test
    public void theMaintenanceAnswerShowsItsMessageAndClosesTheMainScreen() throws Exception {
        // With maintenanceCode set, the start answer carries this message; the dialog's positive
        // button closes the main screen.
        standIn.content.maintenanceCode = 900;
        standIn.content.maintenanceMessage = "Back at 6 AM";
        PannMainActivity main = launch(null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Back at 6 AM", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceExits() throws Exception {
        PannMainActivity main = launch(null);
        // The first back press leaves the activity running; only the second one finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
