/*
 * Drives push handling end to end. Messages go into PannFcmListenerService as Firebase would
 * deliver them. The tests then read back the posted notifications, the stored notice list,
 * broadcasts, alarms, and what standIn records of the device's push registration.
 * signedInWithNotifications builds the starting state every test relies on: a signed-in user, a
 * registration id saved for the installed version, notifications on, and the option bits set.
 */
package com.drabenia.pann;

import static com.drabenia.pann.MainScreenTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.drabenia.auth.AuthTestSupport;
import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserActivity;
import com.drabenia.pann.common.PannConstants;
import com.drabenia.pann.noti.BootCompleteReceiver;
import com.drabenia.pann.noti.NetworkStateReceiver;
import com.drabenia.pann.noti.NotiManager;
import com.drabenia.pann.noti.PannFcmListenerService;
import com.drabenia.pann.noti.PollingScheduleManager;
import com.drabenia.pann.noti.PollingScheduleService;
import com.drabenia.pann.notice.NoticeDao;
import com.drabenia.pann.setting.MyActivity;
import com.drabenia.pann.setting.NotiPrefs;
import com.drabenia.pann.setting.NotificationSettings;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The registration id seeded into NotiManager's preferences. standIn.content.pushOptions is
     * keyed by it, so the tests look up the device's options under this string.
     */
    static final String TOKEN = "device-token-7";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signed in with notifications on for every kind; the device registered at an earlier start. */
    static StandIn signedInWithNotifications() throws Exception {
        StandIn standIn = AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        // Saving app_version equal to the installed version makes the seeded id count as current.
        // The last test shows that a push naming another version empties the id.
        NotiManager.getPreferences(app()).edit().putString("registration_id", TOKEN)
                .putString("app_version", App.getVersionName(app())).commit();
        NotiPrefs.setNotiEnabled(app(), true);
        NotificationSettings settings = NotiPrefs.getSettings(app());
        // 0x3f sets the six lowest bits, 0x3c is the same without bits 0 and 1, and 0x3 is only
        // those two.
        settings.setLoginSubcode(0x3c);
        settings.setLogoutSubcode(0x3);
        settings.setSubcode(0x3f);
        NotiPrefs.saveSettings(app(), settings);
        return standIn;
    }

    /** Firebase hands the message to the service on one of its own threads. */
    static void deliver(Map<String, String> data) throws Exception {
        PannFcmListenerService service = Robolectric.buildService(PannFcmListenerService.class).create().get();
        Thread firebase = new Thread(() -> service.onMessageReceived(new RemoteMessage.Builder("pann@fcm").setData(data).build()));
        // The loop keeps the test thread calling Host.run until onMessageReceived returns, so
        // deliver returns only once the message has been handled.
        firebase.start();
        while (firebase.isAlive()) Host.run(50);
    }

    /**
     * Returns the first posted notification whose EXTRA_TITLE matches exactly, or null when none
     * does; the tests use null to prove a push was dropped. String.valueOf turns a missing title
     * into "null" instead of throwing.
     */
    static Notification shown(String title) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }

    @Test
    public void pushesBecomeNotificationsWithTheirPicturesAndOthersAreKeptAndDropped() throws Exception {
        signedInWithNotifications();
        // The send_key format carries title, body, url, app_options and two image addresses. The
        // checks below need a large icon, a big picture, the first registered channel, a stored
        // notice, and a receiveNotificationAction broadcast that asks for the new badge.
        deliver(Map.of("send_key", "sk-1", "title", "Best of today", "body", "Your talk made the best list",
                "url", "https://m.pann.example/talk/501", "app_options", "4",
                "CK_noti_icon_img", "https://m.pann.example/static/icon.png",
                "CK_noti_large_img", "https://m.pann.example/static/big.png"));
        Notification best = shown("Best of today");
        assertNotNull(best);
        assertEquals("Your talk made the best list", best.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(best.getLargeIcon());
        assertNotNull(best.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(best.getChannelId(), ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannels().get(0).getId());
        assertTrue(NoticeDao.getInstance(app()).selectNoticeList().stream().anyMatch(n -> "Best of today".equals(n.getTitle())));
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> PannConstants.receiveNotificationAction.equals(i.getAction())).findFirst().get();
        assertTrue(badge.getBooleanExtra("show_new_badge", false));

        // With only an icon address, here one under files/gone.png, the notification must still
        // carry a large icon.
        deliver(Map.of("send_key", "sk-3", "title", "Icon gone", "body", "Still shown", "url", "https://m.pann.example/talk/502",
                "app_options", "4", "CK_noti_icon_img", "https://m.pann.example/files/gone.png"));
        assertNotNull(shown("Icon gone").getLargeIcon());

        // The older format uses opt, CK_title, msg and key_seq. Such a push is shown, but unlike a
        // send_key push it is not added to the notice list.
        deliver(Map.of("opt", "1", "CK_title", "Pann news", "msg", "Something new", "a", "L-1",
                "key_seq", "seq-9", "url", "https://m.pann.example/notice/1"));
        assertNotNull(shown("Pann news"));
        assertFalse(NoticeDao.getInstance(app()).selectNoticeList().stream().anyMatch(n -> "Pann news".equals(n.getTitle())));
        // Same key_seq, seq-9, as the push before, so this one must not be shown even though its
        // title and a differ.
        deliver(Map.of("opt", "1", "CK_title", "Pann news again", "msg", "Same batch", "a", "L-2",
                "key_seq", "seq-9", "url", "https://m.pann.example/notice/1"));
        assertNull(shown("Pann news again"));

        NotiPrefs.setNotiEnabled(app(), false);
        deliver(Map.of("send_key", "sk-2", "title", "While off", "body", "-", "url", "https://m.pann.example/", "app_options", "1"));
        assertNull(shown("While off"));
    }

    @Test
    public void tappingANotificationOpensItsPageThroughTheMainScreen() throws Exception {
        StandIn standIn = signedInWithNotifications();
        deliver(Map.of("send_key", "sk-3", "title", "New reply", "body", "Someone replied",
                "url", "https://m.pann.example/talk/reply/view?pann_id=501", "app_options", "5"));
        Intent tap = shadowOf(shown("New reply").contentIntent).getSavedIntent();
        assertEquals(PannMainActivity.class.getName(), tap.getComponent().getClassName());

        // Running the main screen with the tapped intent, which targets PannMainActivity, must
        // start PannBrowserActivity with the push's url as gourl.
        MainScreenTest.main(tap);
        Intent browser = started(PannBrowserActivity.class);
        assertEquals("https://m.pann.example/talk/reply/view?pann_id=501", browser.getStringExtra("gourl"));
        Robolectric.buildActivity(PannBrowserActivity.class, browser).setup();
        // Opening the page must report a statistics entry starting with PNN201 to standIn; null
        // entries are skipped.
        Host.await(() -> standIn.content.statistics.stream().anyMatch(s -> s != null && s.startsWith("PNN201")));
    }

    @Test
    public void theDeviceRegistrationIsSentRefreshedAndDeleted() throws Exception {
        StandIn standIn = signedInWithNotifications();
        // The await ends once standIn holds the option list "1,2,3,4,5,6" for TOKEN.
        NotiManager.refreshStatus(app());
        Host.await(() -> "1,2,3,4,5,6".equals(standIn.content.pushOptions.get(TOKEN)));
        // deleteNoti must remove the entry, and a new Firebase token must bring an entry under
        // TOKEN back.
        NotiManager.deleteNoti(app());
        Host.await(() -> !standIn.content.pushOptions.containsKey(TOKEN));
        Robolectric.buildService(PannFcmListenerService.class).create().get().onNewToken("fcm-fresh");
        Host.await(() -> standIn.content.pushOptions.containsKey(TOKEN));

        // a new app version asks again with the seeded option bits
        NotiManager.getPreferences(app()).edit().putString("app_version", "0.9").commit();
        NotiManager.checkStatus(app());
        NotificationSettings settings = NotiPrefs.getSettings(app());
        assertEquals(0x3c, settings.getLoginSubcode());
        // Masking with 0x3c keeps only bits 2 to 5. For example, 0x3f & 0x3c = 0x3c, so the check
        // passes whatever bits 0 and 1 hold.
        assertEquals(0x3c, settings.getSubcode() & 0x3c);
    }

    @Test
    public void theMorningAlarmIsSetTenDaysAheadPostsTodaysTalkAndComesBackAfterABoot() throws Exception {
        signedInWithNotifications();
        NotiPrefs.getSettings(app()).setLoginSubcode(0x3f);
        // The next alarm must fire at 9 o'clock, ten calendar days after today in the default
        // zone. DAYS.between compares dates, so the time of day the test runs does not matter.
        new PollingScheduleManager().schedulePolling(app());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        Calendar at = Calendar.getInstance();
        ShadowAlarmManager.ScheduledAlarm morning = alarms.peekNextScheduledAlarm();
        at.setTimeInMillis(morning.triggerAtTime);
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(10, java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(),
                java.time.Instant.ofEpochMilli(at.getTimeInMillis()).atZone(java.time.ZoneId.systemDefault()).toLocalDate()));

        // Rather than waiting, the alarm's saved intent starts PollingScheduleService directly,
        // and that must post at least one notification.
        Intent fire = shadowOf(morning.operation).getSavedIntent();
        Robolectric.buildService(PollingScheduleService.class, fire).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(manager).getAllNotifications().isEmpty());

        // After cancelPolling no alarm is left, so the later non-null peek proves the boot path
        // set one again.
        new PollingScheduleManager().cancelPolling(app());
        assertNull(alarms.peekNextScheduledAlarm());
        // A launcher time of now is recorded first. BootCompleteReceiver must then rebroadcast
        // ACTION_BOOT_COMPLETE, which PollingScheduleManager turns back into an alarm.
        NotiPrefs.setAppLauncherTime(app(), Long.toString(System.currentTimeMillis()));
        new BootCompleteReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> BootCompleteReceiver.ACTION_BOOT_COMPLETE.equals(i.getAction())).findFirst().get();
        new PollingScheduleManager().onReceive(app(), boot);
        assertNotNull(alarms.peekNextScheduledAlarm());

        // Earlier broadcasts, the boot one included, are cleared so the count below sees only what
        // the two connectivity changes send; together they may send just one.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        Intent online = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        new NetworkStateReceiver().onReceive(app(), online);
        new NetworkStateReceiver().onReceive(app(), online);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> BootCompleteReceiver.ACTION_BOOT_COMPLETE.equals(i.getAction())).count());
    }

    @Test
    public void aScreenNoticesTheSystemNotificationSwitch() throws Exception {
        StandIn standIn = signedInWithNotifications();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        NotiManager.refreshStatus(app());
        Host.await(() -> standIn.content.pushOptions.containsKey(TOKEN));

        // With app notifications blocked at system level, opening MyActivity must unregister the
        // device. Turning them back on and opening it again must register it anew.
        shadowOf(manager).setNotificationsEnabled(false);
        SettingsTest.open(MyActivity.class);
        Host.await(() -> !standIn.content.pushOptions.containsKey(TOKEN));
        shadowOf(manager).setNotificationsEnabled(true);
        SettingsTest.open(MyActivity.class);
        Host.await(() -> standIn.content.pushOptions.containsKey(TOKEN));
    }

    @Test
    public void theNoticeStoreKeepsTheNewestHundredAndALegacyPushRecordsTheRegisteredVersion() throws Exception {
        signedInWithNotifications();
        NoticeDao notices = NoticeDao.getInstance(app());
        // Cleared first so the count starts from zero. Times run from 00:01 for i = 1 to 01:42 for
        // i = 102 (102 / 60 = 1, 102 % 60 = 42), so later inserts are newer.
        notices.deleteAllNotices();
        for (int i = 1; i <= 102; i++) {
            notices.insertNotice(SettingsTest.notification(1 << 3, "Kept " + i, String.format("2026-12-01 %02d:%02d", i / 60, i % 60), "https://m.pann.example/"));
        }
        // Only 100 of the 102 remain, and the newest, Kept 102, comes first.
        assertEquals(100, notices.selectNoticeCount());
        assertEquals("Kept 102", notices.selectNoticeList().get(0).getTitle());

        deliver(Map.of("opt", "1", "CK_title", "Version", "msg", "-", "a", "L-3", "app_version", "2.0.0",
                "url", "https://m.pann.example/"));
        assertEquals("", NotiManager.getRegistrationId(app())); // registered for another version: asks again
    }
}
