/*
 * Plain mutable value object holding the notification topic bitmask in three forms (the combined
 * subcode, a login set and a logout set) plus a vibration flag. NotiPrefs loads and saves it field
 * by field.
 */
package com.drabenia.pann.setting;

public class NotificationSettings {
    public static final int FLAG_BIT_1 = 0x1;
    public static final int FLAG_EVENT = 0x2;
    public static final int FLAG_TODAY_TALK = 0x4;
    public static final int FLAG_BEST = 0x8;
    public static final int FLAG_REPLY = 0x10;
    public static final int FLAG_REPLY_COMMENT = 0x20;

    /**
     * FLAG_ALL is 0x3F, FLAG_ALL_EXCEPT_EVENT is 0x3C (the four topic bits) and FLAG_DEFAULT is
     * 0x3.
     */
    public static final int FLAG_ALL = FLAG_BIT_1 | FLAG_TODAY_TALK | FLAG_BEST
            | FLAG_REPLY | FLAG_REPLY_COMMENT | FLAG_EVENT;
    public static final int FLAG_ALL_EXCEPT_EVENT = FLAG_TODAY_TALK
            | FLAG_BEST | FLAG_REPLY | FLAG_REPLY_COMMENT;
    public static final int FLAG_DEFAULT = FLAG_BIT_1 | FLAG_EVENT;

    /**
     * The defaults are subcode 0x3F, loginSubcode 0x3C and logoutSubcode 0x3, so login | logout
     * equals the default subcode.
     */
    private int subcode = FLAG_BIT_1 | FLAG_TODAY_TALK | FLAG_BEST | FLAG_REPLY
            | FLAG_REPLY_COMMENT | FLAG_EVENT;
    private int loginSubcode = FLAG_TODAY_TALK | FLAG_BEST | FLAG_REPLY
            | FLAG_REPLY_COMMENT;
    private int logoutSubcode = FLAG_BIT_1 | FLAG_EVENT;
    private boolean vibration = false;

    public int getLoginSubcode() {
        return loginSubcode;
    }

    public void setLoginSubcode(int loginSubcode) {
        this.loginSubcode = loginSubcode;
    }

    public int getSubcode() {
        return subcode;
    }

    /**
     * Zero means no bit is set; the settings screen treats that as notifications off and reseeds
     * the defaults.
     */
    public boolean hasSubcode() {
        return subcode != 0;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public int getLogoutSubcode() {
        return logoutSubcode;
    }

    public void setLogoutSubcode(int logoutSubcode) {
        this.logoutSubcode = logoutSubcode;
    }

    public void setSubcode(int subcode) {
        this.subcode = subcode;
    }

    // Comma-separated 1-based positions of the set bits.
    public String describeBits(int subcode) {
        // Walks the bits from the lowest upward while s stays positive, so 0 and any negative
        // value give an empty string. For example, 45 (binary 101101) gives "1,3,4,6".
        StringBuffer sb = new StringBuffer();
        int n = 1;
        int s = subcode;
        for (; s > 0; s >>= 1, n++) {
            if ((s & 0x1) > 0) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(n);
            }
        }
        return sb.toString();
    }
}
