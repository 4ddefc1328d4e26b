/*
 * Static facade over the PreferenceUtil singleton for notification state: the master receive
 * switch, the four fields of NotificationSettings, a launcher time string and two alarm flags.
 * getSettings builds one NotificationSettings from stored values on first use and caches it in a
 * static field. Every later caller gets that same object, so edits to it are seen app-wide before
 * saveSettings writes them. Keys missing from storage fall back to the field defaults of a fresh
 * NotificationSettings.
 */
package com.drabenia.pann.setting;

import android.content.Context;

import com.drabenia.pann.common.PreferenceUtil;

public class NotiPrefs {
    private static final String KEY_NOTI_ENABLE = "noti_enable";
    private static final String KEY_NOTI_SUBCODE = "noti_subcode";
    private static final String KEY_NOTI_VIBRATION = "noti_vibration";
    private static final String KEY_NOTI_SUBCODE_LOGIN = "noti_subcode_login";
    private static final String KEY_NOTI_SUBCODE_LOGOUT = "noti_subcode_logout";

    private static final String KEY_APP_LAUNCHER_TIME = "app_launcher_time";
    private static final String KEY_CAN_ALARM_REG_AFTER_BOOT = "can_alarm_reg_after_boot";

    public static final String KEY_PREVIOUS_URL_AFTER_LOGIN = "previous_url_after_login";
    public static final String KEY_IS_ALARM_EXPIRED = "is_alarm_expired";

    /**
     * The key string and the OFF/ON values match the literals "crashlytics", 0 and 1 that
     * SettingServiceActivity reads and writes.
     */
    public static final String KEY_CRASHLYTICS = "crashlytics";
    public static final int CRASHLYTICS_OFF = 0;
    public static final int CRASHLYTICS_ON = 1;

    /**
     * Cached result of loadSettings; volatile so the unsynchronized first null check in
     * getSettings sees a fully built object.
     */
    private static volatile NotificationSettings settings = null;
    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Reads true when the key was never written, and also when PreferenceUtil.getInstance()
     * returns null.
     */
    public static boolean isNotiEnabled(Context context) {
        PreferenceUtil util = PreferenceUtil.getInstance();
        if (util != null) {
            return util.getBoolean(context, KEY_NOTI_ENABLE, true);
        }
        return true;
    }

    /**
     * Each stored value is read with the fresh object's own field as fallback, so a first launch
     * yields subcode 0x3F, login 0x3C, logout 0x3 and vibration off. Java monitors are reentrant,
     * so taking the lock getSettings already holds does not block.
     */
    private static NotificationSettings loadSettings(Context context) {
        PreferenceUtil util = PreferenceUtil.getInstance();
        NotificationSettings s = new NotificationSettings();
        synchronized (NotificationSettings.class) {
            s.setSubcode(util.getInt(context, KEY_NOTI_SUBCODE,
                    s.getSubcode()));
            s.setLoginSubcode(util.getInt(context, KEY_NOTI_SUBCODE_LOGIN,
                    s.getLoginSubcode()));
            s.setLogoutSubcode(util.getInt(context, KEY_NOTI_SUBCODE_LOGOUT,
                    s.getLogoutSubcode()));
            s.setVibration(util.getBoolean(context, KEY_NOTI_VIBRATION,
                    s.isVibration()));
            return s;
        }
    }

    public static String getAppLauncherTime(Context context) {
        return PreferenceUtil.getInstance().getStringOrDefault(context, KEY_APP_LAUNCHER_TIME, "");
    }

    public static Boolean getCanAlarmRegAfterBoot(Context context) {
        return PreferenceUtil.getInstance().getBoolean(context, KEY_CAN_ALARM_REG_AFTER_BOOT, false);
    }

    public static Boolean getAlarmExpired(Context context) {
        return PreferenceUtil.getInstance().getBoolean(context, KEY_IS_ALARM_EXPIRED, false);
    }

    public static void setInitialized(boolean b) {
        initialized = b;
    }

    /**
     * Double-checked lazy load: only the first call with a null cache reads preferences, and later
     * calls ignore context.
     */
    public static NotificationSettings getSettings(Context context) {
        if (settings == null) {
            synchronized (NotificationSettings.class) {
                if (settings == null) {
                    settings = loadSettings(context);
                }
            }
        }
        return settings;
    }

    public static void setNotiEnabled(Context context, boolean b) {
        PreferenceUtil.getInstance().putBoolean(context, KEY_NOTI_ENABLE, b);
    }

    /**
     * Writes all four fields but leaves the cache alone, so saving an instance other than the
     * cached one does not change what getSettings returns.
     */
    public static void saveSettings(Context context, NotificationSettings s) {
        PreferenceUtil util = PreferenceUtil.getInstance();
        util.putInt(context, KEY_NOTI_SUBCODE, s.getSubcode());
        util.putInt(context, KEY_NOTI_SUBCODE_LOGIN, s.getLoginSubcode());
        util.putInt(context, KEY_NOTI_SUBCODE_LOGOUT, s.getLogoutSubcode());
        util.putBoolean(context, KEY_NOTI_VIBRATION, s.isVibration());
    }

    public static void setAppLauncherTime(Context context, String time) {
        PreferenceUtil.getInstance().putString(context, KEY_APP_LAUNCHER_TIME, time);
    }

    public static void setCanAlarmRegAfterBoot(Context context, Boolean b) {
        PreferenceUtil.getInstance().putBoolean(context, KEY_CAN_ALARM_REG_AFTER_BOOT, b);
    }

    public static void setAlarmExpired(Context context, boolean b) {
        PreferenceUtil.getInstance().putBoolean(context, KEY_IS_ALARM_EXPIRED, b);
    }
}
