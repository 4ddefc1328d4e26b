/*
 * Every sender funnels into requestDummyApi, which builds a parameter map and runs it as a
 * MashUpAsyncTask on the application context. The notification id, target and message go in only
 * when non-null.
 */
package com.drabenia.pann.common.util;

import android.content.Context;

import com.drabenia.pann.common.mashup.MashUpAsyncTask;

import java.util.HashMap;

/**
 * Click and page statistics: a MashUp request whose st_param carries the code (see
 * StatisticsParams); the answer is not used.
 */
public class StatClick {

    /** MashUp path of the statistics call. */
    private static final String STAT_URL = "stat/click";
    /**
     * Fixed codes for the update and download statistics.
     */
    private static final String UPDATE_CODE = "PNN100";
    private static final String DOWNLOAD_CODE = "PNN101";

    public static void requestDummyApi(Context context, String apiCode) {
        requestDummyApi(context, apiCode, null, null, null);
    }

    public static void requestDummyApi(Context context, String apiCode, String notiIdValue, String targetId,
                                       String notiMsg) {
        // A null context sends nothing and reports nothing.
        if (context == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", STAT_URL);
        params.put("apiCode", apiCode);
        if (notiIdValue != null) params.put("notiIdValue", notiIdValue);
        if (targetId != null) params.put("targetId", targetId);
        if (notiMsg != null) params.put("notiMsg", notiMsg);
        // The application context keeps the running task from holding on to an activity.
        new MashUpAsyncTask(context.getApplicationContext(), null, false).execute(params);
    }

    public static void sendPageStat(Context context, String apiCode) {
        requestDummyApi(context, apiCode);
    }

    public static void sendUpdateStat(Context context) {
        requestDummyApi(context, UPDATE_CODE);
    }

    public static void sendDownloadStat(Context context) {
        requestDummyApi(context, DOWNLOAD_CODE);
    }
}
