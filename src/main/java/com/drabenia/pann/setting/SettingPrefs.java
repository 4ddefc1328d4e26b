/*
 * Static getters and setters over the PreferenceUtil singleton for confirm-alert bookkeeping: the
 * last confirm-alert time, 7-day and 30-day markers with a disabled flag for each, a
 * previous-enabled flag and a user counter. Times and the counter are kept as strings, so callers
 * must parse them. SettingNotificationActivity stores the time as System.currentTimeMillis() in
 * decimal. Unset booleans read false, and unset markers and counter read "0".
 */
package com.drabenia.pann.setting;

import android.content.Context;

import com.drabenia.pann.common.PreferenceUtil;

public class SettingPrefs {
    private static final String KEY_CONFIRM_ALERT_TIME = "confirm_alert_time";
    private static final String KEY_CONFIRM_ALERT_7DAY_DISABLED = "confirm_alert_7day_show_again_disabled";
    private static final String KEY_CONFIRM_ALERT_30DAY_DISABLED = "confirm_alert_30day_show_again_disabled";
    private static final String KEY_CONFIRM_ALERT_AFTER_7DAY = "confirm_alert_after_7day";
    private static final String KEY_CONFIRM_ALERT_AFTER_30DAY = "confirm_alert_after_30day";
    private static final String KEY_PREVIOUS_CONFIRM_ALERT_ENABLE = "previous_confirm_alert_enable";
    private static final String KEY_THREE_TIMES_USER_CNT = "three_times_user_cnt";

    /**
     * SettingNotificationActivity writes this as true together with setConfirmAlertTime when event
     * notifications or the logged-out defaults are turned back on.
     */
    public static void setPreviousConfirmAlertEnabled(Context context,
            Boolean b) {
        PreferenceUtil.getInstance().putBoolean(context,
                KEY_PREVIOUS_CONFIRM_ALERT_ENABLE, b);
    }

    public static void setConfirmAlertAfter7Day(Context context, String time) {
        PreferenceUtil.getInstance().putString(context, KEY_CONFIRM_ALERT_AFTER_7DAY, time);
    }

    public static void setConfirmAlertTime(Context context, String time) {
        PreferenceUtil.getInstance().putString(context, KEY_CONFIRM_ALERT_TIME, time);
    }

    /**
     * The count is stored as text, so a caller that increments it must parse the string from
     * getThreeTimesUserCount and write it back.
     */
    public static void setThreeTimesUserCount(Context context, String count) {
        PreferenceUtil.getInstance().putString(context, KEY_THREE_TIMES_USER_CNT, count);
    }

    public static String getConfirmAlertTime(Context context) {
        return PreferenceUtil.getInstance().getStringOrDefault(context, KEY_CONFIRM_ALERT_TIME, "");
    }

    public static String getThreeTimesUserCount(Context context) {
        return PreferenceUtil.getInstance().getStringOrDefault(context, KEY_THREE_TIMES_USER_CNT, "0");
    }

    /**
     * Returns a boxed Boolean that reads false when the key was never written.
     */
    public static Boolean getPreviousConfirmAlertEnabled(Context context) {
        return PreferenceUtil.getInstance().getBoolean(context, KEY_PREVIOUS_CONFIRM_ALERT_ENABLE, false);
    }

    public static void setConfirmAlertAfter30Day(Context context, String time) {
        PreferenceUtil.getInstance().putString(context, KEY_CONFIRM_ALERT_AFTER_30DAY, time);
    }

    public static String getConfirmAlertAfter30Day(Context context) {
        return PreferenceUtil.getInstance().getStringOrDefault(context, KEY_CONFIRM_ALERT_AFTER_30DAY, "0");
    }

    /**
     * The 7-day and 30-day disabled flags are separate keys, and setting one does not affect the
     * other.
     */
    public static Boolean isConfirmAlert7DayDisabled(Context context) {
        return PreferenceUtil.getInstance().getBoolean(context,
                KEY_CONFIRM_ALERT_7DAY_DISABLED, false);
    }

    public static String getConfirmAlertAfter7Day(Context context) {
        return PreferenceUtil.getInstance().getStringOrDefault(context, KEY_CONFIRM_ALERT_AFTER_7DAY, "0");
    }

    public static Boolean isConfirmAlert30DayDisabled(Context context) {
        return PreferenceUtil.getInstance().getBoolean(context,
                KEY_CONFIRM_ALERT_30DAY_DISABLED, false);
    }

    public static void setConfirmAlert7DayDisabled(Context context, boolean b) {
        PreferenceUtil.getInstance().putBoolean(context,
                KEY_CONFIRM_ALERT_7DAY_DISABLED, b);
    }

    public static void setConfirmAlert30DayDisabled(Context context, boolean b) {
        PreferenceUtil.getInstance().putBoolean(context,
                KEY_CONFIRM_ALERT_30DAY_DISABLED, b);
    }

}
