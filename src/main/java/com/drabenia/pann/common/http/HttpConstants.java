package com.drabenia.pann.common.http;

public class HttpConstants {

    /**
     * method for Http GET.
     */
    public static final String METHOD_GET = "GET";

    /**
     * method for Http POST.
     */
    public static final String METHOD_POST = "POST";

    /**
     * Http return code for OK (response code).
     */
    public static final int HTTP_OK = 200;

    /**
     * An application-level result code, distinct from the HTTP status 200.
     */
    public static final int RESULT_OK = 0;

    public static final int HTTP_BAD_REQUEST = 400;

    public static final int HTTP_SERVER_ERROR = 500;


    /**
     * Shares the value -2000 with ERROR_TIMEOUT, so the two cannot be told apart by code alone.
     */
    public static final int ERROR_NETWORK = -2000;

    public static final int ERROR_TIMEOUT = -2000;

    public static final int ERROR_UNKNOWN = -8000;

    /**
     * This error code is paired with INVALID_TOKEN_MESSAGE below.
     */
    public static final String ERROR_CODE_TOKEN = "ERROR07";

    public static final String INVALID_TOKEN_MESSAGE = "Invalid access token";


        /**
     * size for large buffer.
     */
    public static final int BUFFER_SIZE_LARGE = 64 * 1024;

    /**
     * default buffer size.
     */
    public static final int BUFFER_SIZE = 1024;


    /**
     * 60 * 1000 ms gives a 60 second timeout.
     */
    public static final int TIMEOUT_MILLIS = 60 * 1000;

    /**
     * Charset for HTTP request and response.
     */
    public static final String CHARSET_NAME = "UTF-8";

    /**
     * Authentication realm.
     */
    public static final String AUTH_REALM = "realm";


}
