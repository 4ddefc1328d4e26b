/*
 * Builds Retrofit instances for one base URL in several variants and hands out typed service
 * interfaces from them. Each variant pairs one of the OkHttp clients exposed by NetworkManager
 * with its own set of response converters. Every setup method starts from the NetworkManager's
 * Retrofit.Builder and sets the URL, client, converters and an RxJava2 call adapter. It then
 * passes the built instance to setNetworkLib, and createService reads it back through
 * networkLib(). A setup call therefore comes before createService, and a later setup call hands a
 * newer instance to the same NetworkManager.
 */
package app.net.client

import android.content.Context
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

/**
 * The three constructor values are used only to build the NetworkManager below; no other member
 * reads them.
 */
open class ApiClient(private val context: Context,
                private var serviceConfig: AccessTokenProvider,
                private val clientConfig: ConsumerKeyProvider) {
    /**
     * The single NetworkManager that supplies the builder, clients and Jackson mapper, and holds
     * the Retrofit shared by every setup method and createService.
     */
    private val retrofitBuilder: NetworkManager = app.net.client.NetworkManager(context,serviceConfig,clientConfig)
    /**
     * Retrofit tries converter factories in the order they were added and uses the first one that
     * accepts a type, so the non-strict SimpleXml converter, which tolerates XML elements with no
     * mapping, is tried before Jackson.
     */
    fun setupDefault(baseUrl:String) {
        // createWithScheduler makes each RxJava2 call subscribe on Schedulers.io(), so requests
        // run off the subscribing thread unless the caller overrides it.
        val retrofit = retrofitBuilder.createRetrofitBuilder()
            .baseUrl(baseUrl)
            .client(retrofitBuilder.clientWithAuth)
            .addConverterFactory(SimpleXmlConverterFactory.createNonStrict())
            .addConverterFactory(JacksonConverterFactory.create(retrofitBuilder.getConverter()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
        retrofitBuilder.setNetworkLib(retrofit)
    }
    /**
     * Differs from setupDefault in its client and in putting the scalars converter first, so
     * String and primitive bodies come back as plain text while other types fall through to
     * Jackson.
     */
    fun setupPrimary(baseUrl:String) {
        val retrofit = retrofitBuilder.createRetrofitBuilder()
            .baseUrl(baseUrl)
            .client(retrofitBuilder.clientWithFormAuth)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create(retrofitBuilder.getConverter()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
        retrofitBuilder.setNetworkLib(retrofit)
    }
    /**
     * Uses the same form-auth client as setupPrimary, with converters tried in the order scalars,
     * SimpleXml, Jackson.
     */
    fun setupCombined(baseUrl:String) {
        val retrofit = retrofitBuilder.createRetrofitBuilder()
            .baseUrl(baseUrl)
            .client(retrofitBuilder.clientWithFormAuth)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(SimpleXmlConverterFactory.createNonStrict())
            .addConverterFactory(JacksonConverterFactory.create(retrofitBuilder.getConverter()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
        retrofitBuilder.setNetworkLib(retrofit)
    }
    /**
     * Same converter set as setupPrimary; only the client differs.
     */
    fun setupAlternate(baseUrl:String) {
        val retrofit = retrofitBuilder.createRetrofitBuilder()
            .baseUrl(baseUrl)
            .client(retrofitBuilder.clientWithAuthFile)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create(retrofitBuilder.getConverter()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
        retrofitBuilder.setNetworkLib(retrofit)
    }
    /**
     * Same converter set as setupPrimary, paired with the JSON client.
     */
    fun setupSecondary(baseUrl:String){
        val retrofit = retrofitBuilder.createRetrofitBuilder()
            .baseUrl(baseUrl)
            .client(retrofitBuilder.clientWithJson)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create(retrofitBuilder.getConverter()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
        retrofitBuilder.setNetworkLib(retrofit)
    }
    /**
     * Same converter set as setupPrimary, paired with the large-file client.
     */
    fun setupTertiary(baseUrl:String){
        val retrofit = retrofitBuilder.createRetrofitBuilder()
            .baseUrl(baseUrl)
            .client(retrofitBuilder.clientWithLargeFile)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create(retrofitBuilder.getConverter()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
        retrofitBuilder.setNetworkLib(retrofit)
    }
    /**
     * A new client is built from the given interceptor on each call, and Jackson is the only
     * converter, so even String bodies are parsed by Jackson rather than returned as raw text.
     */
    fun setupWithInterceptor(baseUrl:String,interceptor: Interceptor) {
        val retrofit = retrofitBuilder.createRetrofitBuilder()
            .baseUrl(baseUrl)
            .client(retrofitBuilder.createClientWithInterceptor(interceptor))
            .addConverterFactory(JacksonConverterFactory.create(retrofitBuilder.getConverter()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
        retrofitBuilder.setNetworkLib(retrofit)
    }
    /**
     * Retrofit binds the returned proxy to the instance networkLib() gives at this moment, so
     * services created earlier keep their old configuration after a later setup call.
     */
    fun <T> createService(clazz: Class<T>): T {
        return retrofitBuilder.networkLib().create(clazz)
    }
}
