package com.drabenia.pann.common.util;

import android.content.Context;
import android.os.Environment;

import com.drabenia.pann.common.PreferenceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * The install referral code ("skai") that a partner build leaves in skai.txt on the shared storage.
 * Read when storage may be read, and kept for when it may not.
 */
public class SkaiManager {

    private static final String SKAI_FILE = "skai.txt";
    private static final String PREF_SKAI = "skai";

    public static String getSkai(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), SKAI_FILE);
        if (file.canRead()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line = reader.readLine();
                if (line != null && !line.trim().isEmpty()) {
                    PreferenceUtil.getInstance().putString(context, PREF_SKAI, line.trim());
                }
            } catch (Exception e) {
                Logger.error("Skai", e);
            }
        }
        return getStoredSkai(context);
    }

    public static String getStoredSkai(Context context) {
        return PreferenceUtil.getInstance().getStringOrDefault(context, PREF_SKAI, "");
    }
}
