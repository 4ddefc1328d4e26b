package com.drabenia.pann.common;

public class PannConstants {

    public static int requestCode100 = 100;
    public static int requestCode101 = 101;
    public static int requestCode102 = 102;
    public static int requestCode103 = 103;
    public static int requestCode104 = 104;
    public static int requestCode105 = 105;

	// new notice 관련 Pref 저장 key
	public static final String lastNoticeIdKey = "last_notice_id";
	/**
	 * Preference keys. Renaming one orphans values already stored under the old name.
	 */
	public static final String noticeNewIconKey = "show_notice_new_icon";
	public static final String notificationNewIconKey = "show_notification_new_icon";
	public static final int noticeVersion = 2;
	// os 알림설정 preference키
	public static final String osNotificationEnableKey = "os_notification_enable";

	/**
	 * A fully qualified class name; it must match the browser activity class exactly to resolve.
	 */
	public static String browserActivityName = "com.drabenia.browser.natebrowser.pannBrowser.PannBrowserActivity";
    public static String receiveNotificationAction ="com.drabenia.pann.receiveNewNotification";
}
