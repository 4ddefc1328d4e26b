/*
 * Robolectric tests of the main screen: search, deep links that start the editor, the reply editor
 * or the browser depending on login and agreement, the consent popup with its launch count and its
 * 7- and 30-day re-ask times in SettingPrefs, the service and permission notices, the drawer's
 * bookmarks and write menu, and pull-to-refresh. main() builds the screen and runs the looper for
 * 1.5 s of its clock, so work posted at startup has run before any check. started() takes intents
 * off the application's queue and drops the ones it passes over, so each lookup consumes what came
 * before the one it finds.
 */
package com.drabenia.pann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.drabenia.auth.AuthTestSupport;
import com.drabenia.auth.presentation.view.LoginActivity;
import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserActivity;
import com.drabenia.pann.editor.view.PannEditorActivity;
import com.drabenia.pann.editor.view.PannEditorFanTalkActivity;
import com.drabenia.pann.editor.view.PannEditorIssueTalkActivity;
import com.drabenia.pann.reply.view.PannReplyEditorActivity;
import com.drabenia.pann.setting.SettingPrefs;
import com.drabenia.pann.setting.boardbookmark.view.SettingBookMarkBrowserActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static PannMainActivity main(Intent intent) throws InterruptedException {
        PannMainActivity main = Robolectric.buildActivity(PannMainActivity.class, intent).setup().get();
        // Gives delayed startup work, such as dialogs and menu loading, time on the looper's clock
        // to finish.
        Host.run(1500);
        return main;
    }

    /**
     * Returns the first queued intent for this class. Intents for other classes that come before
     * it are consumed. null means nothing of that class was started, which the tests use to assert
     * that nothing opened.
     */
    static Intent started(Class<?> type) {
        for (Intent i; (i = Host.nextStarted()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    private static Intent deepLink(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void searchOpensTheBrowserAtTheSearchUrlWithTheWordEncoded() throws Exception {
        PannMainActivity main = main(null);
        main.findViewById(R.id.ab_right_search).performClick();
        assertTrue(main.findViewById(R.id.search_bar_layout).isShown());

        main.findViewById(R.id.searchButton).performClick(); // an empty word searches nothing
        assertNull(started(PannBrowserActivity.class));

        ((EditText) main.findViewById(R.id.searchText)).setText("fan club");
        main.findViewById(R.id.searchButton).performClick();
        // The space in the search word becomes '+' in the query the browser is given.
        assertEquals("https://m.pann.example/search?q=fan+club",
                started(PannBrowserActivity.class).getStringExtra("gourl"));
    }

    @Test
    public void deepLinksOpenTheirScreensWhenLoggedInAndAgreed() throws Exception {
        AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");

        // Each link gets a fresh main screen, and its target screen's intent is read off the queue
        // straight after.
        main(deepLink("pann://pann.write?cate_cd=c20"));
        assertEquals("c20", started(PannEditorActivity.class).getStringExtra("cate_cd"));
        main(deepLink("pann://reply.write?pann_id=77"));
        assertEquals("77", started(PannReplyEditorActivity.class).getStringExtra("pann_id"));
        main(deepLink("pann://reply.subWrite?pann_id=77&prts_reply_id=9"));
        assertEquals("9", started(PannReplyEditorActivity.class).getStringExtra("parents_reply_id"));
        for (String host : new String[] {"pann.view", "reply.view", "reply.subView"}) {
            // The target address is percent-encoded in the link's url parameter, and the browser
            // must receive it decoded. The host name serves as the failure message.
            main(deepLink("pann://" + host + "?url=https%3A%2F%2Fm.pann.example%2Ftalk%2F77"));
            assertEquals(host, "https://m.pann.example/talk/77", started(PannBrowserActivity.class).getStringExtra("gourl"));
        }
    }

    @Test
    public void aDeepLinkWaitsForLoginThenRuns() throws Exception {
        AuthTestSupport.start();
        Robolectric.buildActivity(PannMainActivity.class).setup().destroy(); // an earlier main screen, closed
        ActivityController<PannMainActivity> main =
                Robolectric.buildActivity(PannMainActivity.class, deepLink("pann://pann.write?cate_cd=c31")).setup();
        // Not yet logged in, the deep link first sends the user to the login screen.
        Host.await(() -> started(LoginActivity.class) != null);

        // Pausing and resuming around the login makes the screen run the waiting link when it
        // comes back.
        main.pause();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        main.resume(); // back from the login screen
        Intent[] editor = new Intent[1];
        // The found intent is stored from inside the wait, so it is not consumed a second time.
        Host.await(() -> (editor[0] = started(PannEditorActivity.class)) != null);
        assertEquals("c31", editor[0].getStringExtra("cate_cd"));
    }

    @Test
    public void aUserWhoHasNotAgreedGetsTheAgreementPage() throws Exception {
        AuthTestSupport.start();
        // This account has not agreed, so the write link opens the agreement page in the browser
        // instead of the editor.
        AuthTestSupport.login("forgetful", "open-sesame-5");

        main(deepLink("pann://pann.write?cate_cd=c20"));

        assertEquals("https://m.pann.example/agreement", started(PannBrowserActivity.class).getStringExtra("gourl"));
    }

    /** The showing dialog that has this view, or null. */
    static Dialog latestDialogWith(int viewId) {
        // Shown dialogs include dismissed ones, so only a dialog still showing counts. The first
        // match in the shadow's list is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
        }
        return null;
    }

    @Test
    public void theConsentPopupComesOnTheThirdLaunchAndAgreeingEndsTheAsking() throws Exception {
        // The popup waits for the third launch, so the first two leave no confirm dialog.
        main(null);
        main(null);
        assertNull(latestDialogWith(R.id.confirmBtn));
        main(null);
        Dialog consent = latestDialogWith(R.id.confirmBtn);
        consent.findViewById(R.id.confirmBtn).performClick();

        // Agreeing turns off both the 7-day and the 30-day asking.
        assertTrue(SettingPrefs.isConfirmAlert7DayDisabled(RuntimeEnvironment.getApplication()));
        assertTrue(SettingPrefs.isConfirmAlert30DayDisabled(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void refusingTheConsentAsksAgainAfterSevenDaysThenAfterThirty() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Setting the stored launch count to "2" makes this launch the third one, so the popup
        // shows at once.
        SettingPrefs.setThreeTimesUserCount(app, "2");
        main(null);
        Dialog consent = latestDialogWith(R.id.confirmBtn);
        consent.findViewById(R.id.receiveCheckBox).performClick(); // no, thanks
        consent.findViewById(R.id.confirmBtn).performClick();
        long after7 = Long.parseLong(SettingPrefs.getConfirmAlertAfter7Day(app));
        // Refusing stores a time about seven days ahead. The check allows six days of margin.
        assertTrue(after7 > System.currentTimeMillis() + 6 * 86400_000L);

        // Moving the stored time into the past makes the popup due again. A second refusal ends
        // the 7-day asking and sets a time about thirty days ahead.
        SettingPrefs.setConfirmAlertAfter7Day(app, Long.toString(System.currentTimeMillis() - 1));
        main(null);
        consent = latestDialogWith(R.id.confirmBtn);
        consent.findViewById(R.id.receiveCheckBox).performClick();
        consent.findViewById(R.id.confirmBtn).performClick();
        assertTrue(SettingPrefs.isConfirmAlert7DayDisabled(app));
        assertTrue(Long.parseLong(SettingPrefs.getConfirmAlertAfter30Day(app)) > System.currentTimeMillis() + 29 * 86400_000L);
    }

    @Test
    public void aServiceNoticeShowsUntilNeverShowAgainIsTicked() throws Exception {
        main(null);
        Host.await(() -> latestDialogWith(R.id.neverShowup) != null);
        Dialog notice = latestDialogWith(R.id.neverShowup);
        notice.findViewById(R.id.neverShowup).performClick();
        notice.findViewById(R.id.btnClose).performClick();
        assertFalse(notice.isShowing());

        // The notice image is fetched only when the notice shows, so an unchanged request count
        // shows that the next launch skipped the notice.
        long shown = StandIn.get().count("/static/notice-welcome.png");
        main(null);
        assertEquals(shown, StandIn.get().count("/static/notice-welcome.png"));
    }

    @Test
    public void thePermissionNoticeShowsOnceWhileStorageOrCameraIsNotGranted() throws Exception {
        // Nothing is granted in this test, so the first launch starts the permission notice and
        // the second does not.
        main(null);
        assertTrue(started(PermissionInfoActivity.class) != null);
        main(null);
        assertNull(started(PermissionInfoActivity.class));
    }

    @Test
    public void theDrawerShowsBothBookmarkSectionsAndItsRowsOpenTheirScreens() throws Exception {
        AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        PannMainActivity main = main(null);
        // The "[StarTeam]" row marks that the bookmarks have loaded. After it come six category
        // rows starting at "Daily".
        Host.await(() -> Host.texts(main.findViewById(R.id.left_drawer_listview)).contains("[StarTeam]"));
        List<String> rows = Host.texts(main.findViewById(R.id.left_drawer_listview));
        assertEquals(rows.toString(), List.of("Daily", "Humor", "Love", "Sports", "Games", "Show all"),
                rows.subList(rows.indexOf("Daily"), rows.indexOf("Daily") + 6));

        main.findViewById(R.id.btn_edit_bookmark).performClick();
        assertEquals("https://m.pann.example/my/bookmark", started(SettingBookMarkBrowserActivity.class).getStringExtra("gourl"));

        // The write button opens the menu each time, and each of its three items starts its own
        // editor.
        main.findViewById(R.id.ab_right_write).performClick();
        assertTrue(main.findViewById(R.id.menu_layout).isShown());
        main.findViewById(R.id.menu_toktok).performClick();
        assertTrue(started(PannEditorActivity.class) != null);
        main.findViewById(R.id.ab_right_write).performClick();
        main.findViewById(R.id.menu_panntok).performClick();
        assertTrue(started(PannEditorFanTalkActivity.class) != null);
        main.findViewById(R.id.ab_right_write).performClick();
        main.findViewById(R.id.menu_issuetok).performClick();
        assertTrue(started(PannEditorIssueTalkActivity.class) != null);
    }

    @Test
    public void withoutBookmarksBothSectionsSayNoDataAndLoggedOutTheRowOpensLogin() throws Exception {
        AuthTestSupport.start();
        AuthTestSupport.login("forgetful", "open-sesame-5");
        PannMainActivity main = main(null);
        String noData = main.getString(R.string.menu_title_sub_bookmark_no_data);
        // With no bookmarks, both sections show the no-data text, so it appears exactly twice.
        Host.await(() -> Host.texts(main.findViewById(R.id.left_drawer_listview)).stream().filter(noData::equals).count() == 2);

        PannMainActivity loggedOut = main(null);
        // Clearing the token and then refreshing the menu shows the logged-out row, which opens
        // login.
        com.drabenia.auth.external.util.AuthUserUtil.getInstance(loggedOut).clearAuthToken();
        loggedOut.updateMenuItems();
        loggedOut.findViewById(R.id.bookmark_logout).performClick();
        assertTrue(started(LoginActivity.class) != null);
    }

    @Test
    public void pullingTheHomePageDownReloadsIt() throws Exception {
        PannMainActivity main = main(null);
        android.view.View container = main.findViewById(R.id.container);
        android.webkit.WebView home = main.getBrowserController().getWebView();
        long t = android.os.SystemClock.uptimeMillis();
        // A drag from y = 10 to 610 in twenty moves of 30 px each. x switches between 100 and 101,
        // so consecutive moves differ.
        container.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 20; i++) {
            container.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 100 + i % 2, 10 + i * 30, 0));
        }
        container.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, 101, 610, 0));
        // The refresh runs on the looper's clock, so two seconds let it reach the home WebView,
        // which must reload exactly once.
        Host.run(2000);

        assertEquals(1, shadowOf(home).getReloadInvocations());
    }
}
