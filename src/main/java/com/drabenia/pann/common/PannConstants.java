package com.drabenia.pann.common;

public class PannConstants {

    public static int requestCodeA = 100;
    public static int requestCodeB = 101;
    public static int requestCodeC = 102;
    public static int requestCodeD = 103;
    public static int requestCodeE = 104;
    public static int requestCodeF = 105;
    public static int requestCodeHome = 106;

    // What each result is for: the browser's write / reply / reply-comment / modify / agreement
    // pages, the bookmark browser (settings), and the main screen.
    public static int requestCodeWrite = requestCodeA;
    public static int requestCodeReply = requestCodeB;
    public static int requestCodeReplyComment = requestCodeC;
    public static int requestCodeModify = requestCodeD;
    public static int requestCodeAgreement = requestCodeE;
    public static int requestCodeAgree = requestCodeE;
    public static int requestCodeSetting = requestCodeF;
    public static int requestCodeMain = requestCodeHome;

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
