/*
 * Exercises the AuthUserUtil session calls end to end under Robolectric. Each test starts from a
 * fresh login made in setUp, then drives logout, token checks, app-to-app token reuse or
 * app-to-web cookie login. It checks the code delivered to an AuthTestSupport.Result, the stored
 * preferences, the WebView cookies and whether standIn still accepts the token. The calls report
 * back asynchronously, so each test awaits its Result before asserting.
 */
package com.drabenia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drabenia.auth.external.cookie.NateCookieManager;
import com.drabenia.auth.external.preference.AuthPreference;
import com.drabenia.auth.external.util.AuthUserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Returned by AuthTestSupport.start; tests ask its signIn whether a token is still valid,
     * which is how revocation on the server side is observed.
     */
    private StandIn standIn;
    private AuthUserUtil auth;

    @Before
    public void setUp() throws Exception {
        // Started before the login below and before any AuthUserUtil call, so those calls have a
        // server to reach.
        standIn = AuthTestSupport.start();
        Context context = RuntimeEnvironment.getApplication();
        auth = AuthUserUtil.getInstance(context);
        // Every test begins logged in as pannuser, so a token and secret are already stored when
        // the test body runs.
        AuthTestSupport.login("pannuser", "correct-horse-7");
    }

    @Test
    public void logoutRevokesTheTokenAndClearsLocalData() throws Exception {
        AuthTestSupport.Result web = new AuthTestSupport.Result();
        // Logging in to the web first puts an SFN cookie in place, so the empty-cookie assertion
        // after logout shows logout removed it, not that it was never set.
        auth.appAppToWebLogin(web);
        web.await();
        String token = auth.getAuthToken();
        AuthTestSupport.Result result = new AuthTestSupport.Result();
        auth.logout(result);

        assertEquals(200, result.await());
        assertEquals("", new NateCookieManager(RuntimeEnvironment.getApplication()).getCookie(".portal.example", "SFN"));
        assertFalse(standIn.signIn.isValid(token));
        assertFalse(auth.isLogined());
        assertEquals("", AuthPreference.INSTANCE.getUser_name());
        // Logout clears the stored user name but keeps the latest login id.
        assertEquals("pannuser", AuthPreference.INSTANCE.getLatest_login_id());
    }

    @Test
    public void tokenCheckPassesForALiveTokenAndGives9001OnceRevoked() throws Exception {
        AuthTestSupport.Result valid = new AuthTestSupport.Result();
        auth.checkAccessToken(valid);
        assertEquals(200, valid.await());

        String token = auth.getAuthToken();
        String secret = auth.getAuthTokenSecret();
        AuthTestSupport.Result logout = new AuthTestSupport.Result();
        auth.logout(logout);
        // Logout must have finished before the old token and secret are written back, or its
        // clearing could overwrite them.
        logout.await();
        // a copy of the app that still holds the revoked token
        AuthPreference.INSTANCE.setAccessToken(token);
        AuthPreference.INSTANCE.setAccessTokenSecret(secret);

        AuthTestSupport.Result revoked = new AuthTestSupport.Result();
        auth.checkAccessToken(revoked);
        // The check now presents a token the server has revoked, and the callback gets 9001
        // instead of 200.
        assertEquals(9001, revoked.await());
    }

    @Test
    public void anotherAppReusesTheTokenFromAppToAppInfo() throws Exception {
        String oldToken = auth.getAuthToken();
        // Generated before clearAuthToken, while the stored token still exists.
        String encData = auth.generateAppToAppInfo();
        auth.clearAuthToken();
        assertFalse(auth.isLogined());

        AuthTestSupport.Result result = new AuthTestSupport.Result();
        auth.reuseToken(encData, result);

        assertEquals(200, result.await());
        assertTrue(auth.isLogined());
        // reuseToken leaves the app with a different token from the one encoded, and that new
        // token is valid on the server.
        assertNotEquals(oldToken, auth.getAuthToken());
        assertTrue(standIn.signIn.isValid(auth.getAuthToken()));
        assertEquals("pannuser", auth.getUserLoginId());
    }

    @Test
    public void appToWebPutsTheServersLoginCookiesIntoTheWebView() throws Exception {
        AuthTestSupport.Result result = new AuthTestSupport.Result();
        auth.appAppToWebLogin(result);

        assertEquals(200, result.await());
        NateCookieManager cookies = new NateCookieManager(RuntimeEnvironment.getApplication());
        // The SFN value is "sfn" followed by the first 16 characters of the app token, so a token
        // starting "0123456789abcdefXY" gives "sfn0123456789abcdef".
        assertEquals("sfn" + auth.getAuthToken().substring(0, 16), cookies.getCookie(".portal.example", "SFN"));
        assertEquals("pannuser", cookies.getCookie(".portal.example", "CFN"));
        assertFalse(AuthPreference.INSTANCE.getCookieExpireTime().isEmpty());
    }
}
