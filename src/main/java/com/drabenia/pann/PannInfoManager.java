package com.drabenia.pann;

import android.content.Context;

import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.model.ServicePrefs;

public class PannInfoManager {
    private static final String tag = "i";
    private static volatile ServicePrefs info = null;

    private  PannInfoManager() {}

    public static void setInfo(Context context, ServicePrefs info) {
        synchronized (PannInfoManager.class) {
            // The cache is replaced only after save returns.
            info.save(context);
            PannInfoManager.info = info;
        }
    }

    /**
     * 정보 객체. 최초 호출시 메모리에 없을 경우 읽어 온다.
     * @param context app context
     * @return 정보 객체
     */
    public static ServicePrefs getInfo(Context context) {
        // A second check under the lock means concurrent first calls load only once.
        if(info == null) {
            synchronized(PannInfoManager.class) {
                if(info == null) {
                    info = ServicePrefs.load(context);
                }
            }
        }
        return info;
    }

    /**
     * 초기화
     * @param context
     */
    public static void clearInfo(Context context) {

        Logger.debug(tag, "clearInfo()");

        synchronized (PannInfoManager.class) {
            try {
                // Any exception is logged and leaves the cached object in place. getInfo loads the
                // stored prefs when nothing is cached yet, so they can be cleared.
                getInfo(context).clear(context);
                info = null;
            } catch (Exception e) {
                Logger.error(tag, "clearInfo(), " + e);
            }
        }
    }
}
