package com.drabenia.pann.common.mashup;

import com.drabenia.pann.common.DataUtil;

import org.json.JSONObject;

/**
 * mashup 결과 container
 * 
 */
public class MashUpResult {

    /**
     * MASHUP RESULT PARAMS
     */
    private String resultMessage = null;
    /**
     * Server codes are zero or positive. Codes set locally are negative, so the two never overlap.
     */
    private int resultCode;
    private String userMessage = null;

    public static final int SUCCESS_CODE = 0; // 성공
    public static final int RESULT_900 = 900;
    public static final int RESULT_901 = 901;
    public static final int RESULT_990 = 990;
    /**
     * This is compared with resultCode, not with the HTTP status, so a server code of 200 is
     * handled as an error.
     */
    public static final int HTTP_OK = 200;
    public static final int RESULT_300 = 300; // 그냥 toast

    public static final int TOKEN_EXPIRED = -400; // 토큰 만료
    public static final int UNAUTHORIZED = -401; // 인증 실패
    public static final int NETWORK_ERROR = -2000; // 네트워크 오류
    public static final int PARSE_ERROR = -3000; // 데이터 파싱 오류
    public static final int CANCELLED = -9000; // 취소, dialog
    public static final int OUT_OF_MEMORY = -8000; // Out Of memory
    /**
     * No checkResult case handles this code, so it falls to the default branch and returns false.
     */
    public static final int RESULT_32602 = 32602;
    public static final int RESULT_32607 = 32607;

    /**
     * MASHUP json result
     */
    private String method = null;
    private JSONObject data = null;

    /**
     * resultCode defaults to 0, which checkResult treats as success.
     */
    public MashUpResult() {
    }

    public MashUpResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String message) {
        this.resultMessage = message;
    }

    public void setUserMessage(String userMessage) {
        // Values that fail isNotEmpty are stored as null.
        this.userMessage = DataUtil.isNotEmpty(userMessage) ? userMessage : null;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getUserMessage() {
        return userMessage;
    }

    @Override
    public String toString() {
        // userMessage is not included here.
        return "MashUpResult [method=" + method + ", responseNo=" + resultCode + ", responseMsg="
        + resultMessage + ", data=" + data + "]";
    }

    /**
     * @param method method
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * @return String
     */
    public String getMethod() {
        return method;
    }

    /**
     * @return JSONObject
     */
    public JSONObject getData() {
        return data;
    }

    /**
     * @param data
     */
    public void setData(JSONObject data) {
        this.data = data;
    }

}
