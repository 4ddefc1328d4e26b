/*
 * Builds OkHttp clients and a Jackson mapper for talking to the server, and every built-in client
 * routes each request through an interceptor that adds common headers and signs the request with
 * OAuth. The interceptors read the consumer key and secret and the access token and secret from
 * the two providers on every request, so new credentials apply without rebuilding a client. Each
 * client property builds a new OkHttpClient on every read, pairing one of three header variants
 * (XML, JSON or form) with a timeout set and a persistent cookie jar. The Retrofit instance is not
 * created here; it must be stored with setNetworkLib before networkLib() is read.
 */
package app.net.client

import android.content.Context
import app.oauth.OAuthHeaderBuilder
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.drabenia.network.consumer.NateOAuthConsumer
import com.drabenia.network.cookie.PersistentCookieStore
import java.io.IOException
import java.net.CookieManager
import java.net.CookiePolicy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import oauth.signpost.exception.OAuthException
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * Retrofit / OkHttpManager
 */
class NetworkManager(
    private val context: Context,
    private var accessTokenInterface: AccessTokenProvider,
    private val consumerKeyInterface: ConsumerKeyProvider,
) {

    interface RequestModifier {
        fun modifyRequest(request: Request): Request
    }

    /**
     * Retrofit
     */
    private lateinit var networkLib: Retrofit

    private lateinit var requestEditor: (r: Request) -> Unit

    private var callerInterceptor: RequestModifier? = null

    /**
     * Produces the appVersion header value as a fixed "1.0(1)" followed by ".Build_" and the
     * current time in yyyyMMdd_HHmmss form. It runs on every request, so the suffix changes from
     * call to call rather than per build. If formatting throws, the plain "1.0" default is
     * returned.
     */
    private fun buildAppVersion(): String {
        var version = "1.0"
        try {
            val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA)
            val date = sdf.format(Date())
            val versionCode = "1.0"
            version = versionCode + "(" + 1 + ")" + ".Build_" + date
        } catch (e: Exception) {
            // ignore
        }
        return version
    }

    /**
     * Bridges a java.net CookieManager to OkHttp, and ACCEPT_ALL keeps cookies from any host. Each
     * call creates a new store and manager, so every client built here gets its own jar instance
     * over the context-backed store.
     */
    private fun buildCookieJar(): JavaNetCookieJar {
        val persistentCookieStore = PersistentCookieStore(context)
        val cookieManager = CookieManager(persistentCookieStore, CookiePolicy.ACCEPT_ALL)
        return JavaNetCookieJar(cookieManager)
    }

    /**
     * At level NONE this interceptor passes requests and responses through without writing
     * anything. Changing the level here affects clientWithAuthFile and clientWithLargeFile.
     */
    private fun buildLoggerInterceptor(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT)
        logging.setLevel(HttpLoggingInterceptor.Level.NONE)
        return logging
    }

    /**
     * Identical to buildLoggerInterceptor, but it serves the default-timeout clients and
     * createClientWithInterceptor, so their logging level can be set on its own.
     */
    private fun buildLoggerFileInterceptor(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT)
        logging.setLevel(HttpLoggingInterceptor.Level.NONE)
        return logging
    }

    /**
     * XML variant: it rebuilds the outgoing request with the shared headers and text/xml, drops
     * the two cmn headers, then signs the request with the OAuth consumer before passing it down
     * the chain. It is used by clientWithAuth and clientWithLargeFile.
     */
    private fun buildRequestInterceptor(): Interceptor {
        return object: Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                // header() replaces any value already set under the same name, so these values win
                // over headers added earlier, for example by Retrofit annotations.
                val builder = chain.request().newBuilder()
                val userAgent = USER_AGENT
                // http.agent may be unset. In that case no User-Agent is added here, and OkHttp
                // falls back to its own default.
                if (userAgent != null) {
                    builder.header(HEADER_USER_AGENT, userAgent)
                }
                builder.header(HEADER_OS_TYPE, OS_TYPE_ANDROID)
                builder.header(HEADER_APP_VERSION, buildAppVersion())
                // The Authorization value is computed from the request as it came in. The builder
                // changes only headers, so the URL and method match the request that is finally
                // sent.
                val oldRequest = chain.request()

                builder.header(HEADER_AUTHORIZATION, buildAuthorizationHeader(oldRequest))
                builder.header(HEADER_CONTENT_TYPE, MEDIA_TYPE_XML)
                // cmn 헤더 제거
                builder.removeHeader(HEADER_CMN)
                // Both headers are removed before signing and sending, so neither one leaves a
                // client that uses this interceptor.
                builder.removeHeader(HEADER_SKCOMMS_CMN)

                val tempRequest: Request = builder.build()
                // A new consumer is made for each request from the providers' current values, so
                // rotated keys or tokens take effect on the next call without rebuilding the
                // client.
                val consumer = NateOAuthConsumer(consumerKeyInterface.consumerKey(), consumerKeyInterface.consumerSecret())
                consumer.withTokenAndSecret(
                    consumer,
                    accessTokenInterface.accessToken(),
                    accessTokenInterface.accessTokenSecret()
                )

                // OAuthException is rethrown as IOException because that is the checked type
                // intercept declares. OkHttp then hands it to the caller of the call, as it does
                // with network failures.
                val request: Request = try {
                    val internalRequest: oauth.signpost.http.HttpRequest = consumer.sign(tempRequest)
                    // sign returns a signpost wrapper, and unwrapping it yields the signed OkHttp
                    // Request that the chain proceeds with in place of tempRequest.
                    val targetObject = internalRequest.unwrap()
                    targetObject as Request
                } catch (e: OAuthException) {
                    throw IOException("Auth Error : ", e)
                }

                return chain.proceed(request)
            }
        }
    }

    /**
     * Same pipeline as buildRequestInterceptor, except that Content-Type is application/json. It
     * is used only by clientWithJson.
     */
    private fun buildRequestInterceptorJson(): Interceptor {
        return object: Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val builder = chain.request().newBuilder()
                val userAgent = USER_AGENT
                if (userAgent != null) {
                    builder.header(HEADER_USER_AGENT, userAgent)
                }
                builder.header(HEADER_OS_TYPE, OS_TYPE_ANDROID)
                builder.header(HEADER_APP_VERSION, buildAppVersion())
                val oldRequest = chain.request()

                builder.header(HEADER_AUTHORIZATION, buildAuthorizationHeader(oldRequest))
                builder.header(HEADER_CONTENT_TYPE, MEDIA_TYPE_JSON)
                // cmn 헤더 제거
                builder.removeHeader(HEADER_CMN)
                builder.removeHeader(HEADER_SKCOMMS_CMN)

                val tempRequest: Request = builder.build()
                val consumer = NateOAuthConsumer(consumerKeyInterface.consumerKey(), consumerKeyInterface.consumerSecret())
                consumer.withTokenAndSecret(
                    consumer,
                    accessTokenInterface.accessToken(),
                    accessTokenInterface.accessTokenSecret()
                )

                val request: Request = try {
                    val internalRequest: oauth.signpost.http.HttpRequest = consumer.sign(tempRequest)
                    val targetObject = internalRequest.unwrap()
                    targetObject as Request
                } catch (e: OAuthException) {
                    throw IOException("Auth Error : ", e)
                }

                return chain.proceed(request)
            }
        }
    }

    private fun buildRequestInterceptorWithAuth(): Interceptor {
        return object: Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val builder = chain.request().newBuilder()
                val userAgent = USER_AGENT
                if (userAgent != null) {
                    builder.header(HEADER_USER_AGENT, userAgent)
                }
                builder.header(HEADER_OS_TYPE, OS_TYPE_ANDROID)
                builder.header(HEADER_APP_VERSION, buildAppVersion())
                val oldRequest = chain.request()

                builder.header(HEADER_AUTHORIZATION, buildAuthorizationHeader(oldRequest))
                builder.header(HEADER_CONTENT_TYPE, MEDIA_TYPE_FORM)
                builder.header(HEADER_ACCEPT, MEDIA_TYPE_ANY)

                val tempRequest: Request = builder.build()
                val consumer = NateOAuthConsumer(consumerKeyInterface.consumerKey(), consumerKeyInterface.consumerSecret())
                consumer.withTokenAndSecret(
                    consumer,
                    accessTokenInterface.accessToken(),
                    accessTokenInterface.accessTokenSecret()
                )

                val request: Request = try {
                    val internalRequest: oauth.signpost.http.HttpRequest = consumer.sign(tempRequest)
                    val targetObject = internalRequest.unwrap()
                    targetObject as Request
                } catch (e: OAuthException) {
                    throw IOException("Auth Error : ", e)
                }

                return chain.proceed(request)
            }
        }
    }

    /**
     * 서버측과 통신 용
     * @return OkHttpClient
     */
    val clientWithAuthFile: OkHttpClient
        get() = OkHttpClient.Builder()
            .connectTimeout(LONG_CONNECT_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .writeTimeout(LONG_WRITE_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .readTimeout(LONG_READ_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .cookieJar(buildCookieJar())
            .addInterceptor(buildRequestInterceptorWithAuth())
            .addInterceptor(buildLoggerInterceptor())
            .build()

    /**
     * Uses the 10-second timeouts and the JSON interceptor. Each read of any client property
     * builds a new OkHttpClient with its own connection pool and cookie jar. The other client
     * properties differ only in timeouts and interceptor: clientWithAuthFile uses 30 seconds with
     * form, clientWithAuth uses 10 seconds with XML, clientWithFormAuth uses 10 seconds with form,
     * and clientWithLargeFile uses 30 seconds with XML.
     */
    val clientWithJson: OkHttpClient
        get() = OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .cookieJar(buildCookieJar())
            .addInterceptor(buildRequestInterceptorJson())
            .addInterceptor(buildLoggerFileInterceptor())
            .build()

    /**
     * 서버측과 통신 용
     * @return OkHttpClient
     */
    val clientWithAuth: OkHttpClient
        get() = OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .cookieJar(buildCookieJar())
            .addInterceptor(buildRequestInterceptor())
            .addInterceptor(buildLoggerFileInterceptor())
            .build()

    /**
     * 서버측과 통신 용
     * @return OkHttpClient
     */
    val clientWithFormAuth: OkHttpClient
        get() = OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .cookieJar(buildCookieJar())
            .addInterceptor(buildRequestInterceptorWithAuth())
            .addInterceptor(buildLoggerFileInterceptor())
            .build()

    /**
     * 서버측과 통신 용
     * @return OkHttpClient
     */
    val clientWithLargeFile: OkHttpClient
        get() = OkHttpClient.Builder()
            .connectTimeout(LONG_CONNECT_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .writeTimeout(LONG_WRITE_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .readTimeout(LONG_READ_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .cookieJar(buildCookieJar())
            .addInterceptor(buildRequestInterceptor())
            .addInterceptor(buildLoggerInterceptor())
            .build()

    /**
     * ObjectMapper 받아오기
     * @return ObjectMapper
     */
    fun getConverter(): ObjectMapper {
        // Returns a new mapper on every call, so changing the settings of one instance never
        // affects another.
        val objectMapper = ObjectMapper()
        objectMapper.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID))
        // With this feature off, a response field that has no matching property is skipped instead
        // of making deserialization throw.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        objectMapper.setDateFormat(SimpleDateFormat(DATE_FORMAT, Locale.KOREA))
        return objectMapper
    }

    /**
     * Builds the OAuth Authorization value from the request's full URL string and method plus the
     * four credentials read fresh from the providers. The final true flag is passed to
     * OAuthHeaderBuilder as it stands.
     */
    private fun buildAuthorizationHeader(request: Request): String {
        val requestUrl = request.url().toString()
        val requestMethod = request.method()
        val authorization =
            OAuthHeaderBuilder(
                consumerKeyInterface.consumerKey(),
                consumerKeyInterface.consumerSecret(),
                accessTokenInterface.accessToken(),
                accessTokenInterface.accessTokenSecret(),
                requestUrl, requestMethod, true
            )
        return authorization.buildAuthorizationHeader()
    }

    /**
     * @return Retrofit.Builder
     */
    fun createRetrofitBuilder(): Retrofit.Builder {
        // Returns an empty builder. Retrofit refuses to build without a base URL, so the caller
        // must add one, along with any client or converter.
        return Retrofit.Builder()
    }

    /**
     * Throws UninitializedPropertyAccessException if it is called before setNetworkLib has stored
     * an instance.
     */
    fun networkLib(): Retrofit {
        return networkLib
    }

    /**
     * Replaces the stored instance, so later networkLib() calls return the new one.
     */
    fun setNetworkLib(value: Retrofit) {
        networkLib = value
    }

    // 서버 접근 네트워크 통신을 하기위한 OkHttpClient 생성
    fun createClientWithInterceptor(interceptor: Interceptor): OkHttpClient {
        // Default-timeout client that uses the caller's interceptor in place of the built-in
        // header and signing interceptors, so nothing is added or signed unless that interceptor
        // does it. The logging interceptor runs after it and sees its changes.
        return OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .cookieJar(buildCookieJar())
            .addInterceptor(interceptor)
            .addInterceptor(buildLoggerFileInterceptor())
            .build()
    }

    /**
     * The timeout constants are seconds and are converted to Long for the OkHttp builder calls.
     */
    companion object {
        /**
         * getConverter pairs this zone with DATE_FORMAT, so date strings such as yyyy-MM-dd
         * HH:mm:ss values are read and written as Seoul local time.
         */
        const val TIME_ZONE_ID: String = "Asia/Seoul"

        const val DATE_FORMAT: String = "yyyy-MM-dd HH:mm:ss"

        const val METHOD_POST: String = "POST"

        const val METHOD_PUT: String = "PUT"

        /**
         * 기본 CONNECT_TIMEOUT
         */
        private const val CONNECT_TIMEOUT_SECONDS = 10

        /**
         * 기본 WRITE_TIMEOUT
         */
        private const val WRITE_TIMEOUT_SECONDS = 10

        /**
         * 기본 READ_TIMEOUT
         */
        private const val READ_TIMEOUT_SECONDS = 10

        /**
         * 긴 CONNECT_TIMEOUT
         */
        private const val LONG_CONNECT_TIMEOUT_SECONDS = 30

        /**
         * 긴 WRITE_TIMEOUT
         */
        private const val LONG_WRITE_TIMEOUT_SECONDS = 30

        /**
         * 긴 READ_TIMEOUT
         */
        private const val LONG_READ_TIMEOUT_SECONDS = 30

        /**
         * 헤더에 추가되는 항목 USER_AGENT
         */
        const val HEADER_USER_AGENT: String = "User-Agent"

        /**
         * 헤더에 추가되는 항목 OS_TYPE
         */
        const val HEADER_OS_TYPE: String = "osType"

        /**
         * 헤더에 추가되는 항목 APP_VERSION
         */
        const val HEADER_APP_VERSION: String = "appVersion"

        /**
         * 헤더에 추가되는 항목 AUTHORIZATION
         */
        const val HEADER_AUTHORIZATION: String = "Authorization"

        /**
         * 헤더에서 제거되는 항목 CMN
         */
        const val HEADER_CMN: String = "cmn"

        /**
         * 헤더에서 제거되는 항목 CMN
         */
        const val HEADER_SKCOMMS_CMN: String = "x-skcomms-cmn"

        /**
         * 헤더에 추가되는 항목 CONTENT_TYPE
         */
        const val HEADER_CONTENT_TYPE: String = "Content-Type"

        /**
         * 헤더에 추가되는 항목 ACCEPT
         */
        const val HEADER_ACCEPT: String = "Accept"

        const val OS_TYPE_ANDROID: String = "ANDROID"

        /**
         * 헤더에 추가되는 항목 TYPE_JSON
         */
        const val MEDIA_TYPE_JSON: String = "application/json"

        /**
         * 헤더에 추가되는 항목 TYPE_FORM
         */
        const val MEDIA_TYPE_FORM: String = "application/x-www-form-urlencoded"

        /**
         * 헤더에 추가되는 항목 TYPE_XML
         */
        const val MEDIA_TYPE_XML: String = "text/xml"

        /**
         * 헤더에 추가되는 항목 MEDIA_TYPE_ANY
         */
        const val MEDIA_TYPE_ANY: String = "*/*"

        /**
         * Read once when the companion object is initialized, so a later change to the http.agent
         * property is not seen by the interceptors.
         */
        private val USER_AGENT: String? = System.getProperty("http.agent")
    }
}
