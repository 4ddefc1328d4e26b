package com.drabenia.pann.common;

import android.content.Context;
import android.os.Build;

import com.drabenia.pann.App;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.util.DeviceUtil;
import com.drabenia.pann.common.util.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 통계 요청 변수 관련 클래스 변수 위치를 변경하면 안됨.
 * 
 */
public class StatisticsParams {

    /** api code */
    public static final int API_CODE_INDEX = 0;
    /** country code */
    private static final int COUNTRY_INDEX = 2;
    /** language code */
    private static final int LANGUAGE_INDEX = 3;
    private static final int DEVICE_INDEX = 4;
    private static final int INDEX_5 = 5;
    /** target id code */
    public static final int TARGET_ID_INDEX = 6;
    /** notification id code */
    public static final int NOTI_ID_INDEX = 7;
    /** notification msg code */
    public static final int NOTI_MSG_INDEX = 8;
    public static final int INDEX_9 = 9;
    /**
     * 단말 브랜드 코드 브랜드명
     */
    public static final int BRAND_INDEX = 10;
    /**
     * 모델명
     */
    public static final int MODEL_INDEX = 11;
    public static final int EXTRA_INDEX = 12;

    /**
     * Values are joined without escaping. A value that contains "|" shifts every later field by
     * one position.
     */
    private static final String SEPARATOR = "|";

    public static final String PARAM_KEY = "st_param";

    /** values */
    String[] p = new String[20];

    /**
     * Fills the device slots once per instance. A null default locale puts "N/A" in both the
     * country and language slots.
     */
    public StatisticsParams() {
        Locale locale = Locale.getDefault();
        String country = locale == null ? "N/A" : locale.getCountry();
        String lang = locale == null ? "N/A" : locale.getLanguage();
        put(COUNTRY_INDEX, country).put(LANGUAGE_INDEX, lang)
        .put(DEVICE_INDEX, DeviceUtil.getOsVersion()).put(INDEX_5, PannMainActivity.skaiValue)
        // 단말 브랜드 코드 추가
        .put(BRAND_INDEX, Build.BRAND.toUpperCase())
        // 모델명 추가
        .put(MODEL_INDEX, Build.MODEL.toUpperCase())
        // 단말 고유값 추가
        .put(EXTRA_INDEX, PannMainActivity.deviceId);
    }

    /**
     * @param index 지정한 인덱스 값
     * @param value 인덱스 값에 넣고자하는 변수값
     */
    public StatisticsParams put(int index, String value) {
        // The index must be 0 to 19, or an ArrayIndexOutOfBoundsException is thrown. A later put
        // on the same index overwrites the earlier value.
        p[index] = value;
        return this;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // All 20 slots are always written, so the output always holds 19 separators. For example,
        // with only slot 0 set to "A", the result is "A" followed by 19 "|" characters.
        for (int i = 0, l = p.length; i < l; i++) {
            if (i > 0) {
                // 구분자는 맨 처음 넣지 않음.
                sb.append(SEPARATOR);
            }
            // A slot that fails isNotEmpty adds nothing but still keeps its separator, so the
            // positions stay fixed.
            if (DataUtil.isNotEmpty(p[i])) {
                sb.append(p[i]);
            }
        }
        return sb.toString();
    }

    public String toParamString() {
        return toString();
    }

    /**
     * @param applicationContext Application context
     * @param params 요청 파라메터를 추가할 MAP
     */
    public void populate(Context applicationContext, HashMap<String, String> params) {
        // A HashMap argument resolves to the HashMap static overload, not the Map one.
        populate(applicationContext, params, this);
    }

    public void populate(Context applicationContext, Map<String, String> params) {
        populate(applicationContext, params, this);
    }

    /**
     * The given instance is changed in place. apiCode, targetId, notiIdValue and notiMsg are read
     * from the same map, so they must be in it before this call. Entries in the map override the
     * matching slots.
     */
    public static void populate(Context applicationContext, Map<String, String> params,
            StatisticsParams param) {
        params.put("ndruk", App.getAppUniqKey(applicationContext));
        params.put("ndrbn", App.getVersionName(applicationContext) + "."
                + applicationContext.getResources().getString(R.string.STATISTICS_PRELOAD_CODE));

        // 실제 페이지 기준의 파라매터.
        if (param == null) {
            // 파라매터가 없는 경우 기본 업데이트
            param = new StatisticsParams();
        }

        // API 코드가 있을 경우
        String apiCode = params.get("apiCode");
        if (DataUtil.isNotEmpty(apiCode)) {
            param.put(StatisticsParams.API_CODE_INDEX, apiCode);
        }

        // TARGET ID 코드가 있을 경우
        String targetId = params.get("targetId");
        if (DataUtil.isNotEmpty(targetId)) {
            param.put(StatisticsParams.TARGET_ID_INDEX, targetId);
        }

        // NOTIFICATION 아이디 값이 있을 경우
        String notiIdValue = params.get("notiIdValue");
        if (DataUtil.isNotEmpty(notiIdValue)) {
            param.put(StatisticsParams.NOTI_ID_INDEX, notiIdValue);
        }

        // NOTIFICATION 메시지 값이 있을 경우
        String notiMsg = params.get("notiMsg");
        if (DataUtil.isNotEmpty(notiMsg)) {
            param.put(StatisticsParams.NOTI_MSG_INDEX, notiMsg);
        }

        // This runs after the overrides, so the serialized string includes them.
        params.put(StatisticsParams.PARAM_KEY, param.toParamString());

        Logger.debug("Statistics", " stParam : " + param.toParamString());
    }

    /**
     * This has the same body as the Map overload. HashMap arguments bind here at compile time, so
     * keep both in step.
     */
    public static void populate(Context applicationContext, HashMap<String, String> params,
            StatisticsParams param) {
        params.put("ndruk", App.getAppUniqKey(applicationContext));
        params.put("ndrbn", App.getVersionName(applicationContext) + "."
                + applicationContext.getResources().getString(R.string.STATISTICS_PRELOAD_CODE));

        // 실제 페이지 기준의 파라매터.
        if (param == null) {
            // 파라매터가 없는 경우 기본 업데이트
            param = new StatisticsParams();
        }

        // API 코드가 있을 경우
        String apiCode = params.get("apiCode");
        if (DataUtil.isNotEmpty(apiCode)) {
            param.put(StatisticsParams.API_CODE_INDEX, apiCode);
        }

        // TARGET ID 코드가 있을 경우
        String targetId = params.get("targetId");
        if (DataUtil.isNotEmpty(targetId)) {
            param.put(StatisticsParams.TARGET_ID_INDEX, targetId);
        }

        // NOTIFICATION 아이디 값이 있을 경우
        String notiIdValue = params.get("notiIdValue");
        if (DataUtil.isNotEmpty(notiIdValue)) {
            param.put(StatisticsParams.NOTI_ID_INDEX, notiIdValue);
        }

        // NOTIFICATION 메시지 값이 있을 경우
        String notiMsg = params.get("notiMsg");
        if (DataUtil.isNotEmpty(notiMsg)) {
            param.put(StatisticsParams.NOTI_MSG_INDEX, notiMsg);
        }

        params.put(StatisticsParams.PARAM_KEY, param.toParamString());

        Logger.debug("Statistics", " stParam : " + param.toParamString());
    }

}
