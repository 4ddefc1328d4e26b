/*
 * Tests the settings and My pages. Each test signs in through signedIn, opens a screen with open,
 * clicks its views, and reads back the intents started, preferences, the notice store, cookies, or
 * what standIn recorded. gourl pulls the address out of a started browser intent. notification
 * builds NotiInfo rows for the notice store; PushTest also uses open and notification.
 */
package com.drabenia.pann;

import static com.drabenia.pann.EditorTest.asked;
import static com.drabenia.pann.EditorTest.dialog;
import static com.drabenia.pann.EditorTest.press;
import static com.drabenia.pann.EditorTest.string;
import static com.drabenia.pann.EditorTest.text;
import static com.drabenia.pann.MainScreenTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.drabenia.auth.AuthTestSupport;
import com.drabenia.auth.presentation.view.LoginActivity;
import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserActivity;
import com.drabenia.browser.natebrowser.pannBrowser.PannSubBrowserctivity;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.model.NotiInfo;
import com.drabenia.pann.notice.NoticeDao;
import com.drabenia.pann.setting.MyActivity;
import com.drabenia.pann.setting.NotiPrefs;
import com.drabenia.pann.setting.NotificationSettings;
import com.drabenia.pann.setting.SettingInfoActivity;
import com.drabenia.pann.setting.SettingLicenseActivity;
import com.drabenia.pann.setting.SettingNotificationActivity;
import com.drabenia.pann.setting.SettingServiceActivity;
import com.drabenia.pann.setting.notiList.view.SettingNotificationListActivity;
import com.drabenia.pann.setting.notice.view.SettingNoticeListActivity;
import com.drabenia.pann.setting.notice.view.SettingNoticeViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Builds the activity from an explicit intent and runs setup, so it is created, started and
     * resumed before the test touches its views.
     */
    static <T extends android.app.Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static StandIn signedIn() throws Exception {
        StandIn standIn = AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        MainScreenTest.main(null);
        // Drains every intent that sign-in and the main screen started, so later started and
        // Host.nextStarted calls see only what the test's own clicks start.
        while (Host.nextStarted() != null) { }
        return standIn;
    }

    static String gourl(Class<?> type) {
        Intent intent = started(type);
        // Browser intents carry the address as gourl or url. gourl is preferred, and null comes
        // back if neither is set.
        return intent.hasExtra("gourl") ? intent.getStringExtra("gourl") : intent.getStringExtra("url");
    }

    @Test
    public void myPageShowsTheAccountOpensItsLinksAndLogsOut() throws Exception {
        StandIn standIn = signedIn();
        // Set before the page opens so the new-notice icon starts out visible; opening the notice
        // list must hide it.
        PreferenceUtil.getInstance().putBoolean(RuntimeEnvironment.getApplication(), "show_notice_new_icon", true);
        MyActivity my = open(MyActivity.class);
        assertTrue(my.findViewById(R.id.my_account_logout).isShown());
        assertTrue(my.findViewById(R.id.my_notice_new_icon).isShown());

        my.findViewById(R.id.my_talk).performClick();
        assertEquals("https://m.pann.example/my/talk", gourl(PannBrowserActivity.class));
        my.findViewById(R.id.my_comment).performClick();
        assertEquals("https://m.pann.example/my/reply", gourl(PannBrowserActivity.class));
        my.findViewById(R.id.together_talk).performClick();
        assertEquals("https://m.pann.example/my/share", gourl(PannBrowserActivity.class));
        my.findViewById(R.id.my_help).performClick();
        assertEquals(string(R.string.URL_HELPDESK), gourl(PannSubBrowserctivity.class));
        my.findViewById(R.id.setting_notice).performClick();
        assertFalse(my.findViewById(R.id.my_notice_new_icon).isShown());
        assertTrue(started(SettingNoticeListActivity.class) != null);
        my.findViewById(R.id.my_alarm).performClick();
        assertTrue(started(SettingNotificationListActivity.class) != null);

        // Read before logging out, so the test can check that standIn no longer accepts this
        // token.
        String token = com.drabenia.auth.external.util.AuthUserUtil.getInstance(my).getAuthToken();
        my.findViewById(R.id.my_account).performClick();
        Host.await(() -> started(PannMainActivity.class) != null);
        assertFalse(standIn.signIn.isValid(token));

        // A page opened after logout hides the logout label and sends the account button to login.
        MyActivity loggedOut = open(MyActivity.class);
        assertFalse(loggedOut.findViewById(R.id.my_account_logout).isShown());
        loggedOut.findViewById(R.id.my_account).performClick();
        assertTrue(started(LoginActivity.class) != null);
    }

    @Test
    public void appInfoOffersTheUpdateOnlyWhenNewerAndOpensItsPages() throws Exception {
        StandIn standIn = signedIn();
        SettingInfoActivity info = open(SettingInfoActivity.class);
        assertTrue(text(info, R.id.setting_app_version).contains(App.getVersionName(info)));
        // The update button stays disabled while the installed version is the newest one standIn
        // reports.
        assertFalse(info.findViewById(R.id.setting_app_update).isEnabled());

        info.findViewById(R.id.setting_contracts).performClick();
        assertEquals("https://m.pann.example/agreement", gourl(PannSubBrowserctivity.class));
        info.findViewById(R.id.setting_policy_privacy).performClick();
        assertEquals("https://m.pann.example/policy/privacy", gourl(PannSubBrowserctivity.class));
        info.findViewById(R.id.setting_license).performClick();
        SettingLicenseActivity license = Robolectric.buildActivity(SettingLicenseActivity.class, started(SettingLicenseActivity.class)).setup().get();
        Host.await(() -> text(license, R.id.license_text).contains("The MIT License"));
        String licenses = text(license, R.id.license_text);
        assertTrue(licenses.contains("Open source software") && licenses.contains("Apache License") && licenses.contains("The MIT License"));

        // Confirming the history dialog must show its toast and remove this cookie.
        CookieManager.getInstance().setCookie("https://m.pann.example/", "seen=1");
        info.findViewById(R.id.setting_history_delete).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.setting_browser_clear_delete_message), ShadowToast.getTextOfLatestToast());
        assertNull(CookieManager.getInstance().getCookie("https://m.pann.example/"));

        String recent = standIn.content.app().get("recentVer").getAsString();
        // As strings, "2.3.10" sorts before "2.3.8", so the button is enabled only if the versions
        // are compared part by part as numbers (10 > 8). main(null) runs again before the page
        // opens.
        standIn.content.app().addProperty("recentVer", "2.3.10"); // 2.3.8 installed
        try {
            MainScreenTest.main(null);
            SettingInfoActivity newer = open(SettingInfoActivity.class);
            assertTrue(newer.findViewById(R.id.setting_app_update).isEnabled());
            assertTrue(text(newer, R.id.setting_app_update).contains("2.3.10"));
            // Earlier intents are drained so that nextStarted returns the store intent this click
            // starts.
            while (Host.nextStarted() != null) { }
            newer.findViewById(R.id.setting_app_update).performClick();
            Intent store = Host.nextStarted();
            assertTrue(store.getDataString(), store.getDataString().contains(newer.getPackageName()) || store.getDataString().contains("0000668159"));
        } finally {
            // Restored even when an assertion fails.
            standIn.content.app().addProperty("recentVer", recent);
        }
    }

    @Test
    public void theCrashReportBoxStoresEachChoice() throws Exception {
        signedIn();
        SettingInfoActivity info = open(SettingInfoActivity.class);
        info.findViewById(R.id.setting_service).performClick();
        SettingServiceActivity service = Robolectric.buildActivity(SettingServiceActivity.class, started(SettingServiceActivity.class)).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        service.findViewById(R.id.setting_error_check_box).performClick();
        // The default of 1 means this check proves a 0 was actually written; the second click
        // writes 1 back.
        assertEquals(0, PreferenceUtil.getInstance().getInt(app, "crashlytics", 1));
        service.findViewById(R.id.setting_error_check_box).performClick();
        assertEquals(1, PreferenceUtil.getInstance().getInt(app, "crashlytics", 1));
    }

    @Test
    public void notificationSwitchesSendTheirOptionsAndAFailureKeepsTheOldState() throws Exception {
        StandIn standIn = signedIn();
        // The device's token, as Firebase handed it out at an earlier start (no Google server here).
        com.drabenia.pann.noti.NotiManager.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("registration_id", "device-token-1")
                .putString("app_version", App.getVersionName(RuntimeEnvironment.getApplication())).commit();
        SettingNotificationActivity settings = open(SettingNotificationActivity.class);
        // Notifications are turned on first if needed, waiting until standIn holds options for the
        // seeded token.
        if (!NotiPrefs.isNotiEnabled(settings)) {
            settings.findViewById(R.id.setting_notification_receive).performClick();
            Host.await(() -> standIn.content.pushOptions.containsKey("device-token-1"));
        }
        // A checkbox's state is its view tag. == matches because Boolean.TRUE and Boolean.valueOf
        // give the shared instances that autoboxing also yields.
        boolean best = settings.findViewById(R.id.setting_notification_best_checkbox).getTag() == Boolean.TRUE;

        settings.findViewById(R.id.setting_notification_best).performClick();
        Host.await(() -> settings.findViewById(R.id.setting_notification_best_checkbox).getTag() == Boolean.valueOf(!best));
        NotificationSettings stored = NotiPrefs.getSettings(settings);
        assertEquals(!best, (stored.getSubcode() & NotificationSettings.FLAG_BEST) != 0);
        // What standIn got for the token must equal the stored subcode as describeBits renders it.
        assertEquals(stored.describeBits(stored.getSubcode()), standIn.content.pushOptions.get("device-token-1"));

        boolean reply = settings.findViewById(R.id.setting_notification_reply_checkbox).getTag() == Boolean.TRUE;
        // With pushFails set, the change request fails: the toast must appear and the reply
        // checkbox must keep its old state. The flag is reset in finally.
        standIn.content.pushFails = true;
        try {
            settings.findViewById(R.id.setting_notification_reply).performClick();
            Host.await(() -> string(R.string.noti_change_fail).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(reply, settings.findViewById(R.id.setting_notification_reply_checkbox).getTag() == Boolean.TRUE);
        } finally {
            standIn.content.pushFails = false;
        }
    }

    @Test
    public void storedNotificationsListNewestFirstOpenTheirPageAndGoAtLogout() throws Exception {
        signedIn();
        Context app = RuntimeEnvironment.getApplication();
        // The second notice has the later date and must be listed first; tapping it opens its url.
        NoticeDao.getInstance(app).insertNotice(notification(1 << 3, "Best talk", "2026-12-14 10:00", "https://m.pann.example/talk/501"));
        NoticeDao.getInstance(app).insertNotice(notification(1 << 4, "New reply", "2026-12-15 10:00", "https://m.pann.example/talk/reply/view?pann_id=501"));
        SettingNotificationListActivity list = open(SettingNotificationListActivity.class);
        ListView rows = list.findViewById(R.id.notice_list);
        Host.await(() -> rows.getAdapter() != null);
        assertEquals("New reply", Host.texts(rows).get(0));
        rows.getAdapter().getView(0, null, rows).performClick();
        assertEquals("https://m.pann.example/talk/reply/view?pann_id=501", gourl(PannBrowserActivity.class));

        // Logout must empty the notice store.
        App.getInstance().doLogout();
        Host.await(() -> NoticeDao.getInstance(app).selectNoticeCount() == 0);
    }

    /**
     * Builds a notice to store, whose message is the title followed by "!".
     */
    static NotiInfo notification(int option, String title, String date, String url) {
        NotiInfo info = new NotiInfo();
        info.setOption(option);
        info.setTitle(title);
        info.setMessage(title + "!");
        info.setDate(date);
        info.setUrl(url);
        return info;
    }

    @Test
    public void noticesArePagedAndOneIsShownByItsId() throws Exception {
        signedIn();
        SettingNoticeListActivity notices = open(SettingNoticeListActivity.class);
        ListView list = notices.findViewById(R.id.notice_list);
        // The first page holds 20 notices. Selecting the last row, 19, loads the rest, 23 in all.
        Host.await(() -> list.getAdapter().getCount() == 20);
        list.setSelection(19);
        Host.await(() -> list.getAdapter().getCount() == 23);
        shadowOf(list).performItemClick(0);
        SettingNoticeViewActivity view = Robolectric.buildActivity(SettingNoticeViewActivity.class, started(SettingNoticeViewActivity.class)).setup().get();
        // The first notice opens by its id: URL_NOTICE_VIEW followed by 300.
        assertEquals(string(R.string.URL_NOTICE_VIEW) + "300", Host.webViewUrl(view));
    }
}
