/*
 * Sends HTTP GET and POST calls to the API and wraps each reply in an ApiResponse. The public
 * request methods lead into requestOpenData, which checks that the network is up and then hands
 * off to doGet or doPost. Those build the query, call openConnection to set headers, optionally
 * sign with an OAuth consumer and send the request, then read the status, body and headers. The
 * signed variants build a consumer with createConsumer from app resources and the stored login
 * token, while the unsigned ones pass null and skip signing. The user agent string is built once
 * and cached in a static field.
 */
package com.drabenia.pann.common.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.drabenia.auth.MobileLogin;
import com.drabenia.pann.App;
import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.StatisticsParams;
import com.drabenia.pann.common.config.DebugConfig;
import com.drabenia.pann.common.debug.ProxyHttpURLConnection;
import com.drabenia.pann.common.util.DeviceUtil;
import com.drabenia.pann.common.util.FileUploader;
import com.drabenia.pann.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiRequester {
    private static final String logTag = "b";

    /**
     * Created eagerly, so getInstance only builds a new one if this public field has been set to
     * null.
     */
    public static volatile ApiRequester instance = new ApiRequester();
    private static String userAgent = null;

    private ApiRequester() {
    }

    public static ApiRequester getInstance() {
        synchronized (ApiRequester.class) {
            if (instance == null) {
                instance = new ApiRequester();
            }
        }
        return instance;
    }

    /**
     * Signed request with a 60000 ms timeout, which openConnection uses for both the connect and
     * the read phase.
     */
    public ApiResponse requestSigned(Context context, String method,
                                     String apiUrl, HashMap<String, String> parameters) {
        return requestOpenData(context, method, apiUrl, parameters, 60000, createConsumer(context));
    }

    public ApiResponse requestSignedWithTimeout(Context context, String methodName,
                                                String url, HashMap<String, String> params, int timeout) {
        return requestOpenData(context, methodName, url, params, timeout, createConsumer(context));
    }

    /**
     * The body is already written inside openConnection, so this method only reads the reply. A
     * non-200 status reads the error stream instead. If an exception comes before a response code
     * is read, the status stays -1 and in is still null, so readBytes returns null and the
     * response has neither body nor headers.
     */
    private ApiResponse doPost(String url, HashMap<String, String> parameters, OAuthConsumer consumer, int readTimeout) {
        ApiResponse response = null;
        InputStream in = null;
        HttpURLConnection urlConn = null;
        int eStatus = -1;

        try {
            urlConn = openConnection("POST", url, readTimeout, parameters, consumer);

            eStatus = urlConn.getResponseCode();

            if (eStatus == HttpURLConnection.HTTP_OK) {
                in = urlConn.getInputStream();
            } else {
                in = urlConn.getErrorStream();
            }


            response = new ApiResponse(eStatus, readBytes(in), urlConn.getHeaderFields());

        } catch (Exception e) {
            response = new ApiResponse(eStatus, readBytes(in));
            e.printStackTrace();
        } finally {
            if (urlConn != null) urlConn.disconnect();
        }

        return response;
    }

    /**
     * Unsigned: a null consumer makes openConnection skip OAuth signing.
     */
    public ApiResponse request(Context context, String method, String apiUrl,
                                     HashMap<String, String> parameters) {
        return requestOpenData(context, method, apiUrl, parameters, 60000, null);
    }

    public ApiResponse requestWithTimeout(Context context, String methodName, String url,
                                          HashMap<String, String> params, int timeout) {
        return requestOpenData(context, methodName, url, params, timeout, null);
    }

    /**
     * Returns null when the network is down, when methodName is neither POST nor GET, or when an
     * Exception escapes. An OutOfMemoryError instead yields a response whose only field is status
     * -8000. Method names are compared case-sensitively, so "post" matches neither branch.
     */
    public ApiResponse requestOpenData(final Context context, final String methodName, String url, HashMap<String, String> params, int timeout, OAuthConsumer consumer) {
        ApiResponse eRetVal = null;
        StringBuilder builder = null;

        boolean isDebug = isDebug();

        StatisticsParams sParams = new StatisticsParams();
        sParams.populate(context, params);

        if (isDebug) {
            builder = new StringBuilder();
            for (final String key : params.keySet()) {
                if (!"url".equals(key)) {
                    builder.append("&");
                    builder.append(key);
                    builder.append("=");
                    builder.append(params.get(key));
                }
            }

            String query = builder.toString();
            String sMethodName = methodName.equals("POST") ? "POST" : "GET";
            Logger.d(logTag, "----------- requestOpenData(", sMethodName, ") ---------");
            Logger.d(logTag, "url:", url);
            Logger.d(logTag, "query:", query);

            String consumerToken;
            if (consumer == null) {
                consumerToken = "null";
            } else {
                consumerToken = consumer.getToken();
            }
            Logger.d(logTag, "consumer:", consumerToken);
        }

        // Checked before any connection is opened, so an offline call returns null without
        // touching the network.
        boolean isNetworkAvailable = DeviceUtil.isNetworkAvailable(context);
        if (!isNetworkAvailable) {
            if (isDebug) Logger.e(logTag, "getNetworkStatus() false");
            return eRetVal;
        }

        long startTime = System.currentTimeMillis();
        try {
            if (methodName.equals("POST")) {
                eRetVal = doPost(url, params, consumer, timeout);
            }

            if (methodName.equals("GET")) {
                eRetVal = doGet(url, params, consumer, timeout);
            }

            if (isDebug) {
                Logger.d(this.getClass().getSimpleName(), "ElapsedTime:", System.currentTimeMillis() - startTime);
                if (eRetVal == null) {
                    Logger.d(logTag, "StatusCode: null");
                    Logger.d(logTag, "Header: null");
                    Logger.d(logTag, "Body: null");
                } else {
                    try {
                        Logger.d(logTag, "StatusCode: " + eRetVal.getStatusCode());
                        Logger.d(logTag, "Header: " + eRetVal.getHeaders());
                        Logger.d(logTag, "Body " + eRetVal.getBodyString());
                    } catch (Exception e) {
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            Logger.e(logTag, "Network Error", e);
            // Status code reported when the response could not be held in memory
            eRetVal = new ApiResponse(-8000);
        } catch (Exception e) {
            Logger.e(logTag, "Network Error", e);
        }

        return eRetVal;
    }

    /**
     * Format is NatePann/<versionCode>/<versionName> <model> Android <sdk>/<release>. For example,
     * code 120, name 5.1.0, model Pixel, SDK 30 and release 11 give "NatePann/120/5.1.0 Pixel
     * Android 30/11".
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            synchronized(Object.class) {
                if (userAgent == null) {
                    try {
                        Context context = App.getInstance().getApplicationContext();
                        StringBuffer agent = new StringBuffer("NatePann");
                        agent.append("/").append(App.getVersionCode(context));
                        agent.append("/").append(App.getVersionName(context));
                        agent.append(" ").append(Build.MODEL);
                        agent.append(" Android ")
                                .append(Build.VERSION.SDK_INT)
                                .append("/")
                                .append(Build.VERSION.RELEASE);

                        userAgent = agent.toString();
                    } catch (Exception e) {
                        // The fallback is returned without being cached, so a later call tries
                        // again to build the full string.
                        return Build.VERSION.SDK_INT + "/" + Build.VERSION.RELEASE;
                    }
                }
            }
        }

        return userAgent;
    }

    /**
     * Returns the connection after the headers are set and, for POST, after the body is written;
     * the caller then reads the response from it. IOExceptions are printed and the connection is
     * still returned, so callers only see a failure when they ask for the response code.
     */
    public static HttpURLConnection openConnection(String method, String url,
                                                   int readTimeout, HashMap<String, String> parameters,
                                                   OAuthConsumer consumer) {

        HttpURLConnection connection = null;

        try {
            URL _url = new URL(url);

            Object _connection = null;
            boolean isDebugProxy = DebugConfig.useProxy;
            if (isDebugProxy) {
                connection = new ProxyHttpURLConnection(_url);
                _connection = connection;
            } else {
                connection = (HttpURLConnection) _url.openConnection();
                _connection = connection;
            }
            try {
                connection.setConnectTimeout(readTimeout);
                connection.setReadTimeout(readTimeout);
                connection.setDoInput(true);

                if (method.equals("POST")) {
                    connection.setDoOutput(true);
                }
                connection.setRequestMethod(method);

                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("User-Agent", getUserAgent());
                connection.setRequestProperty("Authorization", "OAuth");

                // Empty and null values are dropped before signing, so the signed parameters and
                // the body written below come from the same filtered map.
                if (method.equals("POST")) {
                    parameters = removeEmptyValues(parameters);
                }

                // Signing must come before connect(), because request headers cannot be changed
                // once the connection is open.
                if (consumer != null) {
                    signRequest(connection, _url.toString(), consumer, parameters);
                }

                if (isDebugProxy) {
                    ((ProxyHttpURLConnection) _connection).setBody(toQueryString(parameters));
                }

                connection.connect();

                OutputStreamWriter osw = null;
                // Through the debug proxy the body was already handed over by setBody, so it is
                // written to the output stream only for a real connection.
                if (method.equals("POST") && !isDebugProxy) {
                    try {
                        osw = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                        osw.write(toQueryString(parameters));
                    } finally {
                        if (osw != null) osw.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return (HttpURLConnection) _connection;
        } catch (IOException e) {
            e.printStackTrace();
            return connection;
        }
    }

    /**
     * Values are URL-encoded but keys are appended as they are, and an empty map leaves the URL
     * ending in a bare "?". For example, {page=2} gives apiUrl?page=2. The same map is also passed
     * on for signing.
     */
    private ApiResponse doGet(String apiUrl, HashMap<String, String> parameters, OAuthConsumer consumer, int readTimeout) {
        ApiResponse response = null;
        InputStream in = null;
        HttpURLConnection urlConn = null;
        int eStatus = -1;

        try {
            StringBuffer buffer = new StringBuffer();

            for (String key : parameters.keySet()) {
                if (buffer.length() > 0) {
                    buffer.append("&");
                }

                buffer.append(key);
                buffer.append("=");
                buffer.append(DataUtil.urlEncodeUtf8(parameters.get(key)));
            }

            urlConn = openConnection("GET", apiUrl + "?" + buffer.toString(),
                    readTimeout, parameters, consumer);

            eStatus = urlConn.getResponseCode();

            if (eStatus == HttpURLConnection.HTTP_OK) {
                in = urlConn.getInputStream();
            } else {
                in = urlConn.getErrorStream();
            }

            response = new ApiResponse(eStatus, readBytes(in), urlConn.getHeaderFields());
        } catch (Exception e) {
            response = new ApiResponse(eStatus, readBytes(in));
            e.printStackTrace();
        } finally {
            if (urlConn != null) urlConn.disconnect();
        }

        return response;
    }

    /**
     * The consumer key and secret come from string resources. The access token pair is added only
     * when both parts are non-empty; otherwise requests are signed with the consumer credentials
     * alone.
     */
    public static OAuthConsumer createConsumer(Context context) {
        String consumerKey = context.
                getResources().getString(R.string.sklogin_consumer_key);
        String consumerSecret = context.
                getResources().getString(R.string.sklogin_consumer_key_secret);

        OAuthConsumer consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);

        MobileLogin mobileLogin = new MobileLogin(context);
        String accessToken = mobileLogin.token();
        String accessTokenSecret = mobileLogin.tokenSecret();

        if (accessToken != null && !accessToken.isEmpty() &&
                accessTokenSecret != null && !accessTokenSecret.isEmpty()) {
            consumer.setTokenWithSecret(accessToken, accessTokenSecret);
        }

        return consumer;
    }

    /**
     * Each value is percent-encoded and added, together with the full URL as realm, to the extra
     * OAuth parameters before the connection is signed. Any exception is printed and not rethrown,
     * so the request goes ahead either way.
     */
    private static void signRequest(HttpURLConnection urlConn, String realm, OAuthConsumer consumer, HashMap<String, String> parameters) {
        try {
            HttpParameters params = new HttpParameters();
            for (String key : parameters.keySet()) {
                params.put(key, OAuth.percentEncode(parameters.get(key)));
            }
            params.put("realm", realm);
            consumer.setAdditionalParameters(params);
            consumer.sign(urlConn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strings and JSON values pass through toString, and a Map becomes a URL-encoded query via
     * Uri.Builder; any other type, or null, gives null. For example, {a=1, b=x y} yields
     * a=1&b=x%20y, with pairs in the map's iteration order.
     */
    public static String toQueryString(Object o) {
        Logger.e("3", o);
        String sz = null;
        if (o instanceof String || o instanceof JSONObject || o instanceof JSONArray) {
            sz = o.toString();
        } else if (o instanceof Map) {
            Uri.Builder builder = new Uri.Builder();
            @SuppressWarnings("unchecked")
            HashMap<Object, Object> map = (HashMap<Object, Object>) o;

            if (map != null) {
                // Entries are removed from the given map as they are encoded
                for (Iterator<Map.Entry<Object, Object>> it = map.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<Object, Object> e = it.next();
                    builder.appendQueryParameter(e.getKey().toString(), e.getValue().toString());
                    it.remove();
                }

                sz = builder.build().getEncodedQuery();
            }
        }

        return sz;
    }

    /**
     * Reads the whole stream into memory. A null stream or a read error is logged as a warning and
     * gives null. For example, a first chunk EF BB BF 7B is stored as just 7B.
     */
    private static byte[] readBytes(InputStream input) {
        try {
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream(64 * 1024);
            byte[] buffer = new byte[1024];
            int bytesToRead = 0;
            boolean isfirst = true;
            // read returns -1 at the end of the stream, which ends the loop; a 0 result would end
            // it too.
            while (0 < (bytesToRead = input.read(buffer, 0, buffer.length))) {
                int n = 0;

                // Skip a UTF-8 byte order mark at the start of the stream
                if (isfirst) {
                    // The mark is looked for only in the first chunk, and only when that chunk
                    // holds at least three bytes.
                    if (bytesToRead >= 3) {
                        if ((buffer[0] & 0xFF) == 0xEF && (buffer[1] & 0xFF) == 0xBB && (buffer[2] & 0xFF) == 0xBF) {
                            n = 3;
                            bytesToRead -= n;
                        }
                    }
                    isfirst = false;
                }

                byteArray.write(buffer, n, bytesToRead);

            }
            return byteArray.toByteArray();
        } catch (Exception e) {
            Logger.w(logTag, e.toString());
        }
        return null;
    }

    /**
     * Builds a new map holding only entries whose value is non-null and non-empty, leaving src
     * unchanged. For example, {a=1, b=} gives {a=1}.
     */
    public static HashMap<String, String> removeEmptyValues(HashMap<String, String> src) {
        HashMap<String, String> dest = new HashMap<>();
        String k;
        String v;
        for (Map.Entry<String, String> entry : src.entrySet()) {
            v = entry.getValue();
            if (!TextUtils.isEmpty(v)) {
                k = entry.getKey();
                dest.put(k.toString(), v.toString());
            }
        }

        return dest;
    }

    private boolean isDebug() {
        return false;
    }
}
