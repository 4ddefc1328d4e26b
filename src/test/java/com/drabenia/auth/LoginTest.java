/*
 * Drives the login module end to end under Robolectric. Each test starts through
 * AuthTestSupport.start and works LoginActivity through its views, waiting with
 * AuthTestSupport.await. It then checks the screen, the values stored in AuthPreference and the
 * requests StandIn recorded through count and seen. The cases cover a right password, a wrong
 * password and the captcha after repeated failures. They also cover empty fields refused before
 * any request, the RSA key fetched once, the dormant account dialog, and the find id link opening
 * the auth browser.
 */
package com.drabenia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenia.auth.external.preference.AuthPreference;
import com.drabenia.auth.external.reference.code.ResponseAuthConverter;
import com.drabenia.auth.presentation.view.BrowserActivity;
import com.drabenia.auth.presentation.view.LoginActivity;
import com.drabenia.pann.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set in setUp; its count and seen show which requests the app made.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        // Waits for the public key, so every test begins with it stored.
        standIn = AuthTestSupport.start();
    }

    @Test
    public void rightPasswordLogsInAndClosesTheLoginScreen() throws Exception {
        // Success means RESULT_OK, the profile's name and id stored, and a token StandIn's signIn
        // reports as valid.
        LoginActivity activity = AuthTestSupport.submitLogin("pannuser", "correct-horse-7");

        // The answer arrives asynchronously, hence the wait before any check.
        AuthTestSupport.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Pann Tester", AuthPreference.INSTANCE.getUser_name());
        assertEquals("pannuser", AuthPreference.INSTANCE.getLogin_id());
        assertTrue(standIn.signIn.isValid(AuthPreference.INSTANCE.getAccessToken()));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStoresNothing() throws Exception {
        LoginActivity activity = AuthTestSupport.submitLogin("pannuser", "wrong-horse");

        AuthTestSupport.await(() -> activity.findViewById(R.id.login_error).getVisibility() == View.VISIBLE);
        // The expected text comes from the converter for CODE_WRONG_ID, so the test follows the
        // message resource rather than a literal.
        assertEquals(new ResponseAuthConverter().convertCodeToMessage(ResponseAuthConverter.CODE_WRONG_ID),
                ((TextView) activity.findViewById(R.id.login_error_message)).getText().toString());
        // An empty token shows that the failed attempt stored nothing.
        assertEquals("", AuthPreference.INSTANCE.getAccessToken());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void repeatedWrongPasswordsAskForTheCaptchaThenItsAnswerLogsIn() throws Exception {
        // submitLogin already made the first failed attempt; the loop below adds two more, three
        // in all.
        LoginActivity activity = AuthTestSupport.submitLogin("forgetful", "not-it");
        for (int i = 1; i < 3; i++) {
            // Each click waits for its own token request, so the attempts are counted one by one.
            long before = standIn.count("/XAuth/GetAccessToken/V1a");
            activity.findViewById(R.id.login_button).performClick();
            AuthTestSupport.await(() -> standIn.count("/XAuth/GetAccessToken/V1a") > before);
        }
        // After the third failure the captcha view appears and its image is requested.
        AuthTestSupport.await(() -> activity.findViewById(R.id.login_captcha).getVisibility() == View.VISIBLE);
        AuthTestSupport.await(() -> standIn.count("/captchar/Captchar.sk") > 0);
        // reduce keeps the last captcha request, whose q parameter is the key StandIn knows the
        // answer for.
        String key = standIn.seen.stream().filter(r -> r.path.equals("/captchar/Captchar.sk"))
                .reduce((a, b) -> b).get().query.get("q");
        String answer = standIn.signIn.captchaAnswer(key);
        assertNotNull(answer);

        ((EditText) activity.findViewById(R.id.login_pw_editor)).setText("open-sesame-5");
        ((EditText) activity.findViewById(R.id.captcha_user_editor)).setText(answer);
        // The right password together with the captcha answer logs in.
        activity.findViewById(R.id.login_button).performClick();

        AuthTestSupport.await(activity::isFinishing);
        // The name stored is the forgetful account's, not pannuser's.
        assertEquals("Captcha Tester", AuthPreference.INSTANCE.getUser_name());
    }

    @Test
    public void emptyIdOrPasswordIsRefusedBeforeAnyRequest() throws Exception {
        // Both fields empty give CODE_NOT_PRESENT_INFO.
        LoginActivity activity = AuthTestSupport.submitLogin("", "");
        AuthTestSupport.await(() -> activity.findViewById(R.id.login_error).getVisibility() == View.VISIBLE);
        TextView message = activity.findViewById(R.id.login_error_message);
        assertEquals(new ResponseAuthConverter().convertCodeToMessage(ResponseAuthConverter.CODE_NOT_PRESENT_INFO),
                message.getText().toString());

        ((EditText) activity.findViewById(R.id.login_id_editor)).setText("pannuser");
        // With the id filled and the password still empty, the message turns into
        // CODE_NOT_PRESENT_INFO2.
        activity.findViewById(R.id.login_button).performClick();
        AuthTestSupport.await(() -> true);
        assertEquals(new ResponseAuthConverter().convertCodeToMessage(ResponseAuthConverter.CODE_NOT_PRESENT_INFO2),
                message.getText().toString());
        // Neither case sent a token request, so both checks run before any network call.
        assertEquals(0, standIn.count("/XAuth/GetAccessToken/V1a"));
    }

    @Test
    public void theRsaKeyIsFetchedOnceAndReused() throws Exception {
        // start in setUp already fetched the key once.
        assertEquals(1, standIn.count("/OAuth/GetPubKey/V1a"));
        // a second start finds the stored key
        MainAuthClient.INSTANCE.set("pann-android-consumer", "pann-android-consumer-secret", true, 1002);
        // Even after the client is set again, a full login reuses the stored key, so the count
        // stays at 1.
        AuthTestSupport.login("pannuser", "correct-horse-7");
        assertEquals(1, standIn.count("/OAuth/GetPubKey/V1a"));
    }

    @Test
    public void aDormantAccountSeesTheDormantDialogWhichClosesOnItsButton() throws Exception {
        LoginActivity activity = AuthTestSupport.submitLogin("sleepy", "wake-me-up-9");
        // A dormant account gets the dialog, and the login screen stays open behind it.
        AuthTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!activity.isFinishing());

        clickDormantButton();

        // Closing the dialog finishes the login with RESULT_OK, as a normal login does.
        AuthTestSupport.await(activity::isFinishing);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void findIdOpensTheAuthBrowserWhichClosesWhenThePageGoesToTheLoginForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The find id link is found by layout position: the first child of the view right after
        // the login button in its parent.
        android.view.ViewGroup links = (android.view.ViewGroup) login.findViewById(R.id.login_button).getParent();
        android.view.ViewGroup linkRow = (android.view.ViewGroup) links.getChildAt(links.indexOfChild(login.findViewById(R.id.login_button)) + 1);
        linkRow.getChildAt(0).performClick();

        // The click starts BrowserActivity with the find page as its url extra.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://member.portal.example/mportal/helpdesk/find.sk", started.getStringExtra("url"));

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        WebView webView = browser.findViewById(R.id.webview);
        assertEquals("https://member.portal.example/mportal/helpdesk/find.sk", shadowOf(webView).getLastLoadedUrl());
        // A jump to the login form is taken by the client, which returns true, and the browser
        // finishes.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://xo.portal.example/mportal/Login.sk?redirect=app"));
        assertTrue(browser.isFinishing());
    }

    /**
     * The dialog's button is an ImageView beside dormant_message; each ImageView child there is
     * clicked.
     */
    private static void clickDormantButton() {
        android.view.ViewGroup root = (android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dormant_message).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof android.widget.ImageView) root.getChildAt(i).performClick();
        }
    }
}
