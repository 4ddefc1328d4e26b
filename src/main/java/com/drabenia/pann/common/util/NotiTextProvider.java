package com.drabenia.pann.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The sub text of the "today's talk" notification: today's date, which also tells the day's
 * notification apart in statistics (notiIdValue).
 */
public class NotiTextProvider {
    public static String getText() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());
    }
}
