/*
 * Drives PannBrowserActivity, its popup sub-browser and the bookmark browser under Robolectric. It
 * builds activities from intents, feeds the WebView and chrome clients the callbacks a page load
 * would produce, and reads started intents, visible buttons and shadow WebView counters. The
 * static helpers fix the order the tests rely on: browser opens the main screen and drains its
 * started intents, so later started or nextStarted calls see only what the browser launched.
 * pageFinished sets the pappMenuType cookie before onPageFinished, so the bottom bar picks its
 * buttons from it. Tests needing a signed-in user call AuthTestSupport.start and login before
 * building the browser.
 */
package com.drabenia.pann;

import static com.drabenia.pann.MainScreenTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drabenia.auth.AuthTestSupport;
import com.drabenia.auth.presentation.view.LoginActivity;
import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserActivity;
import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserWebView;
import com.drabenia.browser.natebrowser.pannBrowser.PannSubBrowserctivity;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.editor.view.PannEditorActivity;
import com.drabenia.pann.editor.view.PannEditorFanTalkActivity;
import com.drabenia.pann.reply.view.PannReplyEditorActivity;
import com.drabenia.pann.setting.boardbookmark.view.SettingBookMarkBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * The 345 in this path is what the reply view URL and the reply editor's pann_id are built
     * from in the tests below.
     */
    static final String TALK = "https://m.pann.example/talk/345";

    /** The browser opened from the main screen with this intent. */
    static ActivityController<PannBrowserActivity> browser(Intent intent) throws InterruptedException {
        // Opening the main screen first gives the state the browser has when reached from there;
        // everything the main screen starts is then drained so it isn't mistaken for the browser's
        // launches.
        MainScreenTest.main(null);
        // Host.nextStarted returns null once no started intents remain; the empty body only
        // discards them.
        while (Host.nextStarted() != null) { }
        ActivityController<PannBrowserActivity> browser = Robolectric.buildActivity(PannBrowserActivity.class, intent).setup();
        // Lets work posted during setup, such as the first URL load, run before callers read the
        // WebView.
        Host.run(300);
        return browser;
    }

    static Intent open(String url) {
        // The browser reads its URL from the gourl extra when the intent carries no data URI.
        return new Intent(RuntimeEnvironment.getApplication(), PannBrowserActivity.class).putExtra("gourl", url);
    }

    static PannBrowserWebView web(PannBrowserActivity browser) {
        return browser.getBrowserViewController().getWebView();
    }

    static WebViewClient client(PannBrowserActivity browser) {
        return shadowOf(web(browser)).getWebViewClient();
    }

    /** The page has loaded with the menu type its cookies give. */
    static void pageFinished(PannBrowserActivity browser, String url, String menuType) {
        // The URL goes into the shadow history and the cookie is set before onPageFinished, which
        // reads both.
        shadowOf(web(browser)).pushEntryToHistory(url);
        // The page type reaches the browser only through this cookie; the tests use talk, reply
        // and normal.
        CookieManager.getInstance().setCookie(url, "pappMenuType=" + menuType);
        client(browser).onPageFinished(web(browser), url);
    }

    static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE are both treated as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theUrlComesFromTheDataTheGourlOrAfterLoginTheStoredPageOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(TALK), app, PannBrowserActivity.class);
        // A VIEW intent's data URI is loaded as given.
        assertEquals(TALK, Host.webViewUrl(browser(view).get()));
        assertEquals(TALK + "?p=2", Host.webViewUrl(browser(open(TALK + "?p=2")).get()));

        AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        // The page the browser should return to after login.
        PreferenceUtil.getInstance().putString(app, "previous_url_after_login", TALK);
        Intent afterLogin = new Intent(app, PannBrowserActivity.class).putExtra("after_login", true);
        PannBrowserActivity first = browser(afterLogin).get();
        // The first after_login browser loads the stored page.
        Host.await(() -> TALK.equals(Host.webViewUrl(first)));
        PannBrowserActivity second = browser(afterLogin).get();
        // The second one falls back to MAIN_URL, so the stored page is used only once.
        Host.await(() -> app.getString(R.string.MAIN_URL).equals(Host.webViewUrl(second)));
    }

    @Test
    public void theBottomBarFollowsThePageTypeAndItsButtonsAct() throws Exception {
        PannBrowserActivity browser = browser(open(TALK)).get();

        pageFinished(browser, TALK, "talk");
        // On a talk page the reply view and share buttons show, while view and refresh stay
        // hidden.
        assertTrue(shown(browser, R.id.browser_btn_reply_view) && shown(browser, R.id.browser_btn_share));
        assertFalse(shown(browser, R.id.browser_btn_view) || shown(browser, R.id.browser_btn_refresh));
        browser.findViewById(R.id.browser_btn_reply_view).performClick();
        // The reply view URL is built from the talk id: /talk/345 gives
        // /talk/reply/view?pann_id=345.
        assertEquals("https://m.pann.example/talk/reply/view?pann_id=345",
                started(PannBrowserActivity.class).getStringExtra("gourl"));
        browser.findViewById(R.id.browser_btn_share).performClick();
        // Share is sent as a chooser whose EXTRA_INTENT is a SEND carrying the current page URL as
        // text.
        Intent chooser = Host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(TALK, send.getStringExtra(Intent.EXTRA_TEXT));

        String replies = "https://m.pann.example/talk/reply/view?pann_id=345";
        pageFinished(browser, replies, "reply");
        // A reply page swaps the buttons: view shows and reply view hides.
        assertTrue(shown(browser, R.id.browser_btn_view));
        assertFalse(shown(browser, R.id.browser_btn_reply_view));
        browser.findViewById(R.id.browser_btn_view).performClick();
        // View leads from the reply page back to the talk URL.
        assertEquals(TALK, started(PannBrowserActivity.class).getStringExtra("gourl"));

        pageFinished(browser, TALK + "?p=2", "normal");
        // A normal page shows refresh and forward.
        assertTrue(shown(browser, R.id.browser_btn_refresh) && shown(browser, R.id.browser_btn_forward));
        browser.findViewById(R.id.browser_btn_refresh).performClick();
        // Refresh reloads the current page, query string included.
        assertEquals(TALK + "?p=2", shadowOf(web(browser)).getLastLoadedUrl());
        browser.findViewById(R.id.browser_btn_back).performClick();
        assertEquals(1, shadowOf(web(browser)).getGoBackInvocations());
        browser.findViewById(R.id.browser_btn_home).performClick();
        // Home starts an activity for result with browserHomeKey set, then finishes the browser.
        assertTrue(shadowOf(browser).getNextStartedActivityForResult().intent.getBooleanExtra("browserHomeKey", false));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void replyWriteOpensTheReplyEditorForThePageShownAndLoggedOutOpensLogin() throws Exception {
        PannBrowserActivity loggedOut = browser(open(TALK)).get();
        pageFinished(loggedOut, TALK, "talk");
        loggedOut.findViewById(R.id.browser_btn_reply_write).performClick();
        // Reply write while logged out starts the login screen instead of the reply editor.
        assertTrue(started(LoginActivity.class) != null);

        // Started and logged in before the second browser is built, so that browser sees the
        // signed-in state.
        AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        PannBrowserActivity browser = browser(open(TALK)).get();
        pageFinished(browser, TALK, "talk");
        browser.findViewById(R.id.browser_btn_reply_write).performClick();
        // The reply editor gets pann_id 345, the id in the talk URL on screen.
        assertEquals("345", started(PannReplyEditorActivity.class).getStringExtra("pann_id"));
    }

    @Test
    public void theActionBarOpensTheDrawerTheWriteMenuAndTheSearch() throws Exception {
        AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        PannBrowserActivity browser = browser(open(TALK)).get();

        browser.findViewById(R.id.ab_left_logo).performClick();
        // Runs frames for 1500 ms so the drawer's open animation can finish before isDrawerOpen is
        // checked.
        Host.frames(browser, 1500);
        assertTrue(((DrawerLayout) browser.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertTrue(Host.texts(browser.findViewById(R.id.left_drawer_listview)).contains("[StarTeam]"));

        browser.findViewById(R.id.ab_right_write).performClick();
        // The write button shows the menu layout; its panntok item opens the fan talk editor.
        assertTrue(browser.findViewById(R.id.menu_layout).isShown());
        browser.findViewById(R.id.menu_panntok).performClick();
        assertTrue(started(PannEditorFanTalkActivity.class) != null);

        browser.findViewById(R.id.ab_right_search).performClick();
        ((EditText) browser.findViewById(R.id.searchText)).setText("fan club");
        browser.findViewById(R.id.searchButton).performClick();
        // The query is URL-encoded into the search URL, so "fan club" becomes q=fan+club.
        assertEquals("https://m.pann.example/search?q=fan+club",
                started(PannBrowserActivity.class).getStringExtra("gourl"));
    }

    @Test
    public void pageLinksOpenTheEditorsLoginAndOtherApps() throws Exception {
        AuthTestSupport.start();
        ActivityController<PannBrowserActivity> controller = browser(open(TALK));
        PannBrowserActivity browser = controller.get();
        pageFinished(browser, TALK, "talk");

        // A login link is intercepted: the current page is stored as previous_url_after_login and
        // LoginActivity is started.
        assertTrue(client(browser).shouldOverrideUrlLoading(web(browser), "https://xo.portal.example/Login.sk?r=1"));
        assertEquals(TALK, PreferenceUtil.getInstance().getStringOrDefault(browser, "previous_url_after_login", ""));
        assertTrue(started(LoginActivity.class) != null);
        // Pausing, logging in and resuming makes the browser pick up the new session as it returns
        // to the foreground.
        controller.pause();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        controller.resume();
        // Once when the web login task ends and once when its web login succeeds.
        Host.await(() -> shadowOf(web(browser)).getReloadInvocations() == 2);

        // A write URL with the pann_app fragment opens the native editor instead of loading in the
        // WebView.
        assertTrue(client(browser).shouldOverrideUrlLoading(web(browser), "https://m.pann.example/talk/pann/write#pann_app"));
        assertTrue(started(PannEditorActivity.class) != null);

        assertTrue(client(browser).shouldOverrideUrlLoading(web(browser),
                "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.scanner",
                Host.nextStarted().getDataString());
    }

    @Test
    public void ordinaryLinksStayInTheAppWhileOtherSchemesGoOut() throws Exception {
        // Registers another app's activity for https VIEW intents, so the test shows in-app
        // handling wins even when an outside browser could take the link.
        ComponentName webBrowser = new ComponentName("com.example.web", "com.example.web.Browse");
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        apps.addActivityIfNotPresent(webBrowser);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("https");
        apps.addIntentFilterForActivity(webBrowser, links);
        String link = "https://m.pann.example/talk/6034?tab=photo";

        PannMainActivity main = MainScreenTest.main(null);
        WebView home = main.getBrowserController().getWebView();
        while (Host.nextStarted() != null) { }
        // The main screen's home WebView does not load this link itself; it starts
        // PannBrowserActivity with the link as gourl.
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, link));
        assertEquals(link, started(PannBrowserActivity.class).getStringExtra("gourl"));

        PannBrowserActivity browser = browser(open("https://m.pann.example/search?q=rainy+day+recipes")).get();
        // Inside the browser the same link returns false, so the WebView loads it in place and
        // nothing is started.
        assertFalse(client(browser).shouldOverrideUrlLoading(web(browser), link));
        assertEquals(null, Host.nextStarted());
        assertTrue(client(browser).shouldOverrideUrlLoading(web(browser), "tel:0212345678")); // handed to the dialer
    }

    @Test
    public void thePagesBookmarkBridgeReloadsTheBookmarksAtTheNextDrawerOpen() throws Exception {
        StandIn standIn = AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        PannBrowserActivity browser = browser(open(TALK)).get();
        browser.findViewById(R.id.ab_left_logo).performClick(); // the first open loads them
        Host.frames(browser, 1500);
        // The second click closes the drawer that the first one opened.
        browser.findViewById(R.id.ab_left_logo).performClick();
        Host.frames(browser, 1500);
        long loads = standIn.count("/OApi/RestApiSSL/PANN/bookmark/list");
        // Opening the drawer again does not fetch the bookmark list again.
        browser.findViewById(R.id.ab_left_logo).performClick();
        Host.frames(browser, 1500);
        assertEquals(loads, standIn.count("/OApi/RestApiSSL/PANN/bookmark/list"));
        // Closes the drawer, so the click after the bridge call opens it.
        browser.findViewById(R.id.ab_left_logo).performClick();
        Host.frames(browser, 1500);

        // natePannApp is the name under which the page's script reaches this bridge object.
        Object bridge = shadowOf(web(browser)).getJavascriptInterface("natePannApp");
        java.lang.reflect.Method updateBookmark = bridge.getClass().getMethod("updateBookmark");
        updateBookmark.setAccessible(true); // as the page's script reaches it
        // After updateBookmark, the next drawer open fetches the list once more.
        updateBookmark.invoke(bridge);
        browser.findViewById(R.id.ab_left_logo).performClick();
        Host.frames(browser, 1500);
        assertEquals(loads + 1, standIn.count("/OApi/RestApiSSL/PANN/bookmark/list"));
    }

    @Test
    public void anAcceptedAgreementPageLetsTheWriteMenuOpen() throws Exception {
        AuthTestSupport.start();
        // For forgetful, the write button asks for the user agreement first instead of opening the
        // menu.
        AuthTestSupport.login("forgetful", "open-sesame-5");
        PannBrowserActivity browser = browser(open(TALK)).get();

        browser.findViewById(R.id.ab_right_write).performClick();
        // The agreement page is started for result, and the write menu stays hidden until it
        // returns.
        Intent agreement = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals("https://m.pann.example/agreement/user", agreement.getStringExtra("gourl"));
        assertFalse(browser.findViewById(R.id.menu_layout).isShown());

        // Returning RESULT_OK from the agreement lets the next write click open the menu.
        shadowOf(browser).receiveResult(agreement, Activity.RESULT_OK, null);
        browser.findViewById(R.id.ab_right_write).performClick();
        assertTrue(browser.findViewById(R.id.menu_layout).isShown());
    }

    @Test
    public void aPagesPopupOpensTheSubBrowserWithItsTitleLoginLinkBackAndClose() throws Exception {
        PannBrowserActivity browser = browser(open(TALK)).get();
        // Acts as a page's window.open: the chrome client must return true and put a popup WebView
        // into the transport.
        WebView.WebViewTransport transport = web(browser).new WebViewTransport();
        Message created = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(web(browser)).getWebChromeClient().onCreateWindow(web(browser), false, true, created));
        WebView popup = transport.getWebView();
        String event = "https://m.pann.example/event/1";
        // The popup does not load the URL itself; it hands it to PannSubBrowserctivity, which is
        // built next from the started intent.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, event));

        PannSubBrowserctivity window = Robolectric.buildActivity(
                PannSubBrowserctivity.class, started(PannSubBrowserctivity.class)).setup().get();
        WebView page = Host.webView(window);
        assertEquals(event, shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, event);
        // After onPageFinished the sub title shows the same text as the event URL.
        assertEquals(event, ((TextView) window.findViewById(R.id.sub_title)).getText().toString());

        assertTrue(client.shouldOverrideUrlLoading(page, "https://xo.portal.example/Login.sk?r=2"));
        // A login link from the popup starts LoginActivity with from set to PannSubBrowser.
        assertEquals("PannSubBrowser", started(LoginActivity.class).getStringExtra("from"));
        assertTrue(client.shouldOverrideUrlLoading(page, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertTrue(Host.nextStarted().getDataString().endsWith("id=com.example.scanner"));

        shadowOf(page).pushEntryToHistory(event);
        shadowOf(page).pushEntryToHistory(event + "?p=2");
        // With two history entries, back moves one page back and keeps the window open; only
        // sub_stop finishes it.
        window.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(window.isFinishing());
        window.findViewById(R.id.sub_stop).performClick();
        assertTrue(window.isFinishing());
    }

    @Test
    public void theBookmarkBrowserShowsTheBookmarkPageAndSendsOtherLinksToTheBrowser() throws Exception {
        StandIn standIn = AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        PannBrowserActivity browser = browser(open(TALK)).get();
        browser.findViewById(R.id.btn_edit_bookmark).performClick();
        ActivityController<SettingBookMarkBrowserActivity> bookmarkScreen = Robolectric.buildActivity(
                SettingBookMarkBrowserActivity.class, started(SettingBookMarkBrowserActivity.class)).setup();
        SettingBookMarkBrowserActivity bookmarks = bookmarkScreen.get();
        String page = "https://m.pann.example/my/bookmark";
        // The bookmark screen loads the my/bookmark page by itself after setup.
        Host.await(() -> page.equals(Host.webViewUrl(bookmarks)));

        WebView web = Host.webView(bookmarks);
        WebViewClient client = shadowOf(web).getWebViewClient();
        shadowOf(web).pushEntryToHistory(page);
        CookieManager.getInstance().setCookie(page, "pappMenuType=normal");
        client.onPageFinished(web, page);
        assertTrue(shown(bookmarks, R.id.browser_btn_refresh) && shown(bookmarks, R.id.browser_btn_share));
        // A link to the bookmark page itself, here with a query, returns false and loads in place.
        assertFalse(client.shouldOverrideUrlLoading(web, page + "?tab=fantalk"));
        assertTrue(client.shouldOverrideUrlLoading(web, TALK));
        // Any other link, such as the talk URL, starts PannBrowserActivity with that URL as gourl.
        assertEquals(TALK, started(PannBrowserActivity.class).getStringExtra("gourl"));

        long loads = standIn.count("/OApi/RestApiSSL/PANN/bookmark/list");
        bookmarks.findViewById(R.id.ab_left_logo).performClick();
        Host.frames(bookmarks, 1500);
        // Here the first drawer open fetches the bookmark list exactly once.
        assertEquals(loads + 1, standIn.count("/OApi/RestApiSSL/PANN/bookmark/list"));
        assertTrue(Host.texts(bookmarks.findViewById(R.id.left_drawer_listview)).contains("[StarTeam]"));

        // Recreating, as on rotation, gives an activity that is not finishing.
        assertFalse("kept on rotation", bookmarkScreen.recreate().get().isFinishing());
    }
}
