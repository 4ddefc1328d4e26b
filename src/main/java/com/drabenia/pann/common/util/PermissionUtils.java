/*
 * Checks Android runtime permissions for four fixed groups, each paired with a request code from 0
 * to 3. Before API 23 permissions are granted at install time, so every
 * hasPermission/hasPermissions call returns true there. allGranted inspects the results array that
 * a permission-request callback receives. The class is abstract and has only static members.
 */
package com.drabenia.pann.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public abstract class PermissionUtils {
    public static final int CODE_LOCATION = 0;
    public static final int CODE_STORAGE = 1;
    public static final int CODE_PHONE_STATE = 2;
    public static final int CODE_AUDIO = 3;

    public static String[] LOCATION_PERMISSIONS = new String[]{
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
    };

    public static String[] STORAGE_PERMISSIONS = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public static String[] PHONE_STATE_PERMISSIONS = new String[]{
            "android.permission.READ_PHONE_STATE"
    };

    public static String[] AUDIO_PERMISSIONS = new String[]{
            "android.permission.RECORD_AUDIO"
    };

    /**
     * An empty results array returns true; the first result that is not PERMISSION_GRANTED returns
     * false.
     */
    public static boolean allGranted(int[] grantResults) {
        int length = grantResults.length;

        for (int i = 0; i < length; ++i) {
            int result = grantResults[i];
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        if (!isMarshmallowOrLater()) {
            return true;
        } else {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Same rule as the Activity overload, for callers that have only a Context.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (!isMarshmallowOrLater()) {
            return true;
        } else {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return !isMarshmallowOrLater() ? true : activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isMarshmallowOrLater() {
        // LOLLIPOP_MR1 is API 22, so this is true from API 23 onward.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
