/*
 * Builds mash-up URLs and parameter maps, sends a signed POST through ApiRequester, and turns the
 * response into a MashUpResult. request picks the host from App.oauthServerLive and the path from
 * whether login is required, then adds device time and locale to the map. A status 200 body maps
 * to its JSON resultCode, and other statuses map to negative codes. checkResult decides whether a
 * caller may proceed, and unless silent it shows a toast or alert or logs out. The cached referrer
 * and the networkErrorShown flag are static state shared by all calls, and the removeNullFields
 * pair strip JSON nulls in place.
 */
package com.drabenia.pann.common.mashup;

import android.content.Context;
import android.widget.Toast;

import com.drabenia.pann.App;
import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.dialog.BaseAlertDialog;
import com.drabenia.pann.common.dialog.MessageAlertDialog;
import com.drabenia.pann.common.http.ApiRequester;
import com.drabenia.pann.common.http.ApiResponse;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.model.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MASH-UP 통신 유틸 클래스
 * 
 */
public class MashUpHandler {

    /**
     * TAG
     */
    private static final String TAG = "MashUpHandler";
    /**
     * 출력 포맷
     */
    public static final String OUT_FORMAT_KEY = "outfmt";
    /**
     * 구성 요소
     */
    public static final String COMPONENT_KEY = "comp";
    /**
     * Key under which buildParams stores the referrer prefix joined with the caller's ref text.
     */
    public static final String REF_KEY = "ref";

    /**
     * Built lazily by the first buildParams call and reused for the life of the process; volatile
     * makes the written value visible to other threads.
     */
    private static volatile String referrer;
    /**
     * Nothing here resets this flag, so the NETWORK_ERROR dialog in checkResult shows at most
     * once while it stays true.
     */
    public static boolean networkErrorShown = false;

    /**
     * 기본 값을 넣은 파라메터 Map 생성 메소드
     * 
     * @param context context
     * @param refId ref 문자열 리소스 아이디
     * @return Map Map
     */
    public static Map<String, String> buildParams(Context context, int refId) {
        // Without a context the string resource cannot be resolved, so an empty map comes back,
        // without even the ref key.
        if (context == null) {
            return new HashMap<String, String>();
        }
        return buildParams(context, context.getResources().getString(refId));
    }

    /**
     * 실제 접속 url 생성
     * 
     * @param context
     * @param paramMap
     * @return String
     */
    public static String buildUrl(Context context, HashMap<String, String> paramMap,
            boolean isLoginRequired) {

        // The host is the live or development SSL domain, chosen by App.oauthServerLive, and the
        // path header is the login or no-login variant; for example, live with login gives
        // OPEN_HOST_DOMAIN_SSL, then MASHUP_URL_HEADER, then the url entry.
        String baseUrl = "";

        if (isLoginRequired) {

            // 호스트정보 + MASHUP URL
            baseUrl += App.oauthServerLive
                    ? context.getString(R.string.OPEN_HOST_DOMAIN_SSL)
                            + context.getString(R.string.MASHUP_URL_HEADER)
                            : context.getString(R.string.OPEN_HOST_DEV_DOMAIN_SSL)
                                    + context.getString(R.string.MASHUP_URL_HEADER);
        } else {
            // 호스트정보 + MASHUP URL
            baseUrl += App.oauthServerLive
                    ? context.getString(R.string.OPEN_HOST_DOMAIN_SSL)
                            + context.getString(R.string.MASHUP_URL_HEADER_NOLOGIN)
                            : context.getString(R.string.OPEN_HOST_DEV_DOMAIN_SSL)
                                    + context.getString(R.string.MASHUP_URL_HEADER_NOLOGIN);
        }

        StringBuilder builder = new StringBuilder();

        // Only the url entry goes into the address; without that key the result is the bare base,
        // and the map's other entries are passed separately to the requester.
        if (paramMap.containsKey("url")) {
            builder.append(paramMap.get("url"));
        }

        return baseUrl + builder.toString();
    }

    /**
     * 기본 값을 넣은 파라메터 Map 생성 메소드
     * 
     * @param context context
     * @param refText ref 문자열
     * @return Map Map
     */
    public static Map<String, String> buildParams(Context context, String refText) {
        if (referrer == null) {
            // Dots are stripped from the version name, so version 1.2.3 gives the prefix
            // android,123, and a ref text of main then becomes android,123,main.
            referrer = "android," + App.getVersionName(context).replaceAll("\\.", "") + ",";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(REF_KEY, referrer + refText);

        return params;
    }

    /**
     * @param context
     * @param isSSL
     * @param paramMap
     * @return
     */
    public static String buildUrl(Context context, boolean isSSL, HashMap<String, String> paramMap,
            boolean isLoginRequired) {
        // Works like the other buildUrl but also picks the plain or SSL host by isSSL, which gives
        // four possible hosts, each combined with one of two path headers.
        String baseUrl = "";

        if (isLoginRequired) {

            // 호스트정보 + MASHUP URL
            baseUrl += App.oauthServerLive ? (isSSL
                    ? context.getString(R.string.OPEN_HOST_DOMAIN_SSL)
                            : context.getString(R.string.OPEN_HOST_DOMAIN))
                            + context.getString(R.string.MASHUP_URL_HEADER) : (isSSL
                                    ? context.getString(R.string.OPEN_HOST_DEV_DOMAIN_SSL)
                                            : context.getString(R.string.OPEN_HOST_DEV_DOMAIN))
                                            + context.getString(R.string.MASHUP_URL_HEADER);

        } else {
            // 호스트정보 + MASHUP URL
            baseUrl += App.oauthServerLive ? (isSSL
                    ? context.getString(R.string.OPEN_HOST_DOMAIN_SSL)
                            : context.getString(R.string.OPEN_HOST_DOMAIN))
                            + context.getString(R.string.MASHUP_URL_HEADER_NOLOGIN) : (isSSL
                                    ? context.getString(R.string.OPEN_HOST_DEV_DOMAIN_SSL)
                                            : context.getString(R.string.OPEN_HOST_DEV_DOMAIN))
                                            + context.getString(R.string.MASHUP_URL_HEADER_NOLOGIN);
        }

        StringBuilder builder = new StringBuilder();

        if (paramMap.containsKey("url")) {
            builder.append(paramMap.get("url"));
        }

        return baseUrl + builder.toString();
    }

    /**
     * MASH-UP 접속 조건
     * 
     * @param context context
     * @param params Map
     * @return MashUpResult
     */
    public static MashUpResult request(Context context, final HashMap<String, String> params) {
        // Defaults to the login-required path header.
        return request(context, params, true);
    }

    /**
     * MASH-UP 접속 조건
     * 
     * @param context context
     * @param params Map
     * @return MashUpResult
     */
    public static MashUpResult request(Context context, HashMap<String, String> params,
            boolean isLoginRequired) {
        MashUpResult result = null;

        // A null map is replaced so the fields below can be added; a map supplied by the caller is
        // changed in place and keeps deviceTime and locale afterwards.
        if (params == null) {
            params = new HashMap<String, String>();
        }

        // The URL is built before deviceTime and locale are added, and it reads only the url key,
        // so those additions never change it.
        String url = buildUrl(context, params, isLoginRequired);
        // Fourteen digits, from year down to second, formatted in the device's default time zone;
        // the locale uses Locale.toString form, such as ko_KR.
        params.put("deviceTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        params.put("locale", Locale.getDefault().toString());

        // A null response is treated as a network failure rather than as a server error.
        ApiResponse response = ApiRequester.getInstance().requestSigned(context, "POST", url, params);
        if (response == null) {
            //비정상 응답
            result = new MashUpResult(MashUpResult.NETWORK_ERROR);
        } else if (response.getStatusCode() == 200) {
            // If "result" or "resultCode" is missing, the JSONException is only printed and the
            // code stays -1. checkResult then takes its default branch and returns false.
            int resultCode = -1;
            String message = null;
            String userMessage = null;
            JSONObject baseObj = null;
            JSONObject resultObj = null;
            // A body that is not a JSON object becomes PARSE_ERROR and returns at once, so none of
            // the result fields are read.
            try {
                baseObj = new JSONObject(response.getBodyString());
            } catch (Exception e) {
                result = new MashUpResult(MashUpResult.PARSE_ERROR);

                Logger.error("MashUpResult", e);
                return result;
            }

            // Fields are read in order, so a missing resultMessage keeps the code already read but
            // leaves the message null; userMessage is read only when resultSet and its userMessage
            // are both non-null.
            try {
                resultObj = baseObj.getJSONObject("result");
                resultCode = resultObj.getInt("resultCode");
                message = resultObj.getString("resultMessage");

                if (!resultObj.isNull("resultSet")
                        && !resultObj.getJSONObject("resultSet").isNull("userMessage")) {
                    userMessage = resultObj.getJSONObject("resultSet").getString("userMessage");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Created even when the reads above stopped partway, so it carries whatever code and
            // message were obtained.
            result = new MashUpResult(resultCode);
            result.setResultMessage(message);
            result.setUserMessage(userMessage);

            try {
                // "result" 객체가 없으면 NullPointerException 으로 파싱 오류 처리됨
                JSONObject userObj = resultObj.optJSONObject("userInfo");

                // userInfo is optional, but when present every listed field must exist; a missing
                // one makes getString throw, and the result becomes PARSE_ERROR while the
                // AppConfig values already set stay set.
                if (userObj != null) {
                    // AppConfig update
                    AppConfig config = AppConfig.getInstance();
                    config.setAppVersion(userObj.getString("userId"));
                    config.setOsVersion(userObj.getString("cmn"));
                    config.setDeviceId(userObj.getString("nickNm"));
                    config.setEnabled(userObj.getString("useAgreeYn"));
                    config.setServerUrl(userObj.getString("pfFid"));
                    config.setUserKey(userObj.getString("pfImg"));
                    config.setSessionId(userObj.getString("gender"));
                }

                // resultSet, the same object userMessage came from, is exposed to callers as the
                // result's data.
                JSONObject dataObj = resultObj.optJSONObject("resultSet");
                if (dataObj != null) {
                    result.setData(dataObj);
                }
            } catch (Exception e) {
                Logger.error("MashUpResult", e);
                // The replacement drops the resultCode, both messages and any data already set.
                result = new MashUpResult(MashUpResult.PARSE_ERROR);
            }
        } else if (response.getStatusCode() == 400) {
            // Bad Request
            String body = response.getBodyString();
            // A 400 body that mentions ERROR07 or Invalid access token counts as token expiry,
            // which checkResult answers with a toast and a logout; any other 400 becomes
            // UNAUTHORIZED.
            if (body.indexOf("ERROR07") > -1 || body.indexOf("Invalid access token") > -1) {
                // 토큰 만료
                result = new MashUpResult(MashUpResult.TOKEN_EXPIRED);
            } else {
                result = new MashUpResult(MashUpResult.UNAUTHORIZED);
            }

        } else if (response.getStatusCode() == MashUpResult.OUT_OF_MEMORY) {
            // The HTTP status is compared with OUT_OF_MEMORY itself, which is -8000, so this
            // branch runs only when the requester reports that value as the status.
            result = new MashUpResult(MashUpResult.OUT_OF_MEMORY);

        } else {
            //비정상 응답
            result = new MashUpResult(MashUpResult.UNAUTHORIZED);
        }

        // Never null on return: each branch, including the early parse-error return, produces a
        // result.
        return result;
    }

    /**
     * The shorter overloads fill in null listeners and false flags before reaching the
     * six-argument form.
     */
    public static boolean checkResult(Context context, MashUpResult mashUpResult) {
        return checkResult(context, mashUpResult, null, null);
    }

    /**
     * The flag is passed in the doNotErrorDisplay position with silent fixed to false, so true
     * here suppresses only the RESULT_300 toast; dialogs, the expiry toast and logout still
     * happen.
     */
    public static boolean checkResult(Context context, MashUpResult mashUpResult, boolean silent) {
        return checkResult(context, mashUpResult, null, null, false, silent);
    }

    /**
     * @param context context
     * @param mashUpResult mashUpResult
     * @return boolean boolean
     */
    public static boolean checkResult(Context context, MashUpResult mashUpResult,
            BaseAlertDialog.ButtonClickListener buttonClickListener,
            BaseAlertDialog.KeyListener keyListener) {
        return checkResult(context, mashUpResult, buttonClickListener, keyListener, false);
    }

    /**
     * mashup request결과 처리 method
     * 
     * @param context context
     * @param mashUpResult mashUpResult
     * @param buttonClickListener buttonClickListener
     * @param keyListener keyListener
     * @param silent 메시지 표시하지 않음
     */
    public static boolean checkResult(Context context, MashUpResult mashUpResult,
            BaseAlertDialog.ButtonClickListener buttonClickListener,
            BaseAlertDialog.KeyListener keyListener, boolean silent) {
        return checkResult(context, mashUpResult, buttonClickListener, keyListener, silent, false);
    }

    /**
     * mashup request결과 처리 method
     * 
     * @param context context
     * @param mashUpResult mashUpResult
     * @param buttonClickListener buttonClickListener
     * @param keyListener keyListener
     * @param silent 메시지 표시하지 않음
     * @param doNotErrorDisplay 300 응답의 토스트 표시하지 않음
     */
    public static boolean checkResult(Context context, MashUpResult mashUpResult,
            BaseAlertDialog.ButtonClickListener buttonClickListener,
            BaseAlertDialog.KeyListener keyListener, boolean silent, boolean doNotErrorDisplay) {
        if (mashUpResult == null) {
            // mashUpResult가 누력된 경우는 결과 값 체크 불가 시가 대부분
            // 이때는 네트웍 exception 을 통보해 준다.
            if (!silent) {
                // Showing a dialog can throw, for instance when the context can no longer host a
                // window, so the failure is only logged and false is still returned.
                try {
                    MessageAlertDialog alertDialog = new MessageAlertDialog(context);
                    alertDialog.setTitleRes(R.string.alert);
                    alertDialog.setButtonTextRes(android.app.Dialog.BUTTON_POSITIVE,
                            R.string.confirm);
                    alertDialog.setMessageRes(R.string.ResponseNo_neterror);
                    if (buttonClickListener != null) {
                        alertDialog.setButtonListener(buttonClickListener);
                    }
                    if (keyListener != null) {
                        alertDialog.setKeyListener(keyListener);
                    }
                    alertDialog.show();
                } catch (Exception e) {
                    Logger.warn(TAG, "checkResult()", e);
                }
            }
            return false;
        }

        // Only 0 and RESULT_300 return true; every other code, CANCELLED included, breaks out of
        // the switch and reaches the final false.
        int resultCode = mashUpResult.getResultCode();

        switch (resultCode) {
            case 0:
                // 정상 처리
                return true;

            case MashUpResult.RESULT_300:
                // 토스트만 발생 함
                if (!silent && !doNotErrorDisplay) {
                    Toast.makeText(context, DataUtil.nullToEmpty(mashUpResult.getResultMessage()),
                            Toast.LENGTH_SHORT).show();
                }
                return true;

                // 사용자 메시지 발생 함
            case MashUpResult.RESULT_900:
            // These codes show the server's userMessage; because setUserMessage stores null for
            // empty text, an empty message and a missing one look the same here.
            case MashUpResult.RESULT_901:
            case MashUpResult.RESULT_990:
            case MashUpResult.RESULT_32607:
                if (!silent) {
                    try {
                        MessageAlertDialog alertDialog = new MessageAlertDialog(context);
                        alertDialog.setTitleRes(R.string.alert);
                        alertDialog.setButtonTextRes(android.app.Dialog.BUTTON_POSITIVE,
                                R.string.confirm);
                        alertDialog.setMessage(DataUtil.nullToEmpty(mashUpResult.getUserMessage()));
                        if (buttonClickListener != null) {
                            alertDialog.setButtonListener(buttonClickListener);
                        }
                        if (keyListener != null) {
                            alertDialog.setKeyListener(keyListener);
                        }
                        alertDialog.show();
                    } catch (Exception e) {
                        Logger.warn(TAG, "checkResult()", e);
                    }
                }
                break;

            // HTTP_OK is 200, but it is compared with the JSON resultCode, not the HTTP status, so
            // a body whose resultCode is 200 shows its user message and returns false.
            case MashUpResult.HTTP_OK:
                // 사용자 메시지 발생 함
                if (!silent) {
                    try {
                        MessageAlertDialog alertDialog = new MessageAlertDialog(context);
                        alertDialog.setTitleRes(R.string.alert);
                        alertDialog.setButtonTextRes(android.app.Dialog.BUTTON_POSITIVE,
                                R.string.confirm);
                        alertDialog.setMessage(DataUtil.nullToEmpty(mashUpResult.getUserMessage()));
                        if (buttonClickListener != null) {
                            alertDialog.setButtonListener(buttonClickListener);
                        }
                        if (keyListener != null) {
                            alertDialog.setKeyListener(keyListener);
                        }
                        alertDialog.show();
                    } catch (Exception e) {
                        Logger.warn(TAG, "checkResult()", e);
                    }
                }
                break;
                // 인증 토큰이 만료됐을 때
            case MashUpResult.TOKEN_EXPIRED:
                // 로그인이 풀림을 알려주고, 로그아웃 처리
                if (!silent) {
                    // The toast and the logout both depend on not being silent, so a silent check
                    // of an expired token leaves the session as it was.
                    Toast.makeText(context, R.string.ResponseNo_token_expire, Toast.LENGTH_LONG).show();
                    App.getInstance().doLogout();
                }
                break;

            // A parse failure and an authorization failure show the same generic error text.
            case MashUpResult.PARSE_ERROR:
            case MashUpResult.UNAUTHORIZED:
                if (!silent) {
                    try {
                        MessageAlertDialog alertDialog = new MessageAlertDialog(context);
                        alertDialog.setTitleRes(R.string.alert);
                        alertDialog.setButtonTextRes(android.app.Dialog.BUTTON_POSITIVE,
                                R.string.confirm);
                        alertDialog.setMessageRes(R.string.ResponseNo_error);
                        if (buttonClickListener != null) {
                            alertDialog.setButtonListener(buttonClickListener);
                        }
                        if (keyListener != null) {
                            alertDialog.setKeyListener(keyListener);
                        }
                        alertDialog.show();
                    } catch (Exception e) {
                        Logger.warn(TAG, "checkResult()", e);
                    }
                }
                break;

            case MashUpResult.NETWORK_ERROR:
                try {
                    // The flag is checked and set only inside this condition, so silent calls
                    // never set it; after the first dialog, later NETWORK_ERROR results stay
                    // quiet, while the null-result path above ignores the flag.
                    if (!silent && !networkErrorShown) {
                        MessageAlertDialog alertDialog = new MessageAlertDialog(context);
                        alertDialog.setTitleRes(R.string.alert);
                        alertDialog.setButtonTextRes(android.app.Dialog.BUTTON_POSITIVE,
                                R.string.confirm);
                        alertDialog.setMessageRes(R.string.ResponseNo_neterror);
                        if (buttonClickListener != null) {
                            alertDialog.setButtonListener(buttonClickListener);
                        }
                        if (keyListener != null) {
                            alertDialog.setKeyListener(keyListener);
                        }
                        alertDialog.show();

                        // 한번만 보여줌.
                        networkErrorShown = true;
                    }
                } catch (Exception e) {
                    Logger.warn(TAG, "checkResult()", e);
                }
                break;

            case MashUpResult.OUT_OF_MEMORY:
                // OutOfMemory 발생 시
                if (!silent) {
                    try {
                        // Shown for the OUT_OF_MEMORY code that request returns when the requester
                        // reports that status.
                        MessageAlertDialog alertDialog = new MessageAlertDialog(context);
                        alertDialog.setTitleRes(R.string.alert);
                        alertDialog.setButtonTextRes(android.app.Dialog.BUTTON_POSITIVE,
                                R.string.confirm);
                        alertDialog.setMessageRes(R.string.ResponseNo_outOfMemory);
                        if (buttonClickListener != null) {
                            alertDialog.setButtonListener(buttonClickListener);
                        }
                        if (keyListener != null) {
                            alertDialog.setKeyListener(keyListener);
                        }
                        alertDialog.show();
                    } catch (Exception e) {
                        Logger.warn(TAG, "checkResult()", e);
                    }
                }
                break;

            case MashUpResult.CANCELLED:
                // Cancellation shows nothing, whatever the silent flag says.
                break;

            default:
                // 에러
                if (!silent) {
                    // For codes not listed above nothing is displayed, even when not silent, and
                    // false is returned.
                    DataUtil.isNotEmpty(mashUpResult.getResultMessage());
                }
                break;
        }

        return false;
    }

    /**
     * JSONObject 내에 null 값들을 모두 제거 한다.
     * 
     * @param obj
     * @return
     */
    public static JSONObject removeNullFields(JSONObject obj) {
        // Cleans the object in place and returns that same instance, not a copy.
        JSONObject cleanJsonObj = obj;
        try {
            Iterator<String> iter = cleanJsonObj.keys();
            // Keys are collected into a set first so that removing entries does not disturb the
            // keys iterator.
            HashSet<String> keys = new HashSet<String>();

            while (iter.hasNext()) {
                keys.add(iter.next());
            }

            for (String key : keys) {
                // isNull is true for JSON null values, so {a:null,b:{c:null}} becomes {b:{}}; a
                // nested object stays even after it has been emptied.
                if (cleanJsonObj.isNull(key)) {
                    cleanJsonObj.remove(key);
                } else {
                    Object jobj = cleanJsonObj.get(key);
                    if (jobj instanceof JSONObject) {
                        removeNullFields((JSONObject) jobj);
                    } else if (jobj instanceof JSONArray) {
                        removeNullFields((JSONArray) jobj);
                    }
                }
            }

        } catch (JSONException e) {
            // A JSONException stops the walk partway; removals already made remain, and the object
            // is still returned.
            Logger.error(TAG, e);
        }

        return cleanJsonObj;
    }

    /**
     * JSONArray 내 JSONObject 들의 null 값들을 모두 제거 한다.
     * 
     * @param obj
     * @return
     */
    public static JSONArray removeNullFields(JSONArray obj) {
        JSONArray cleanJsonArray = obj;
        try {
            // Array elements are never removed, even null ones; only objects and arrays inside are
            // cleaned, so [null,{a:null}] becomes [null,{}].
            for (int i = 0; i < cleanJsonArray.length(); i++) {
                Object jobj = cleanJsonArray.get(i);
                if (jobj instanceof JSONObject) {
                    removeNullFields((JSONObject) jobj);
                } else if (jobj instanceof JSONArray) {
                    removeNullFields((JSONArray) jobj);
                }
            }

        } catch (JSONException e) {
            // As with objects, an exception stops the cleaning partway and the array is returned
            // as it stands.
            Logger.error(TAG, e);
        }

        return cleanJsonArray;
    }

}
