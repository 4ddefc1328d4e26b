package app.net.client

import android.content.Context
import okhttp3.w
import retrofit2.adapter.rxjava2.g

open class ApiClient(private val context: Context,
                private var serviceConfig: AccessTokenProvider,
                private val clientConfig: ConsumerKeyProvider) {
    /**
     * One NetworkManager backs every setup method, so they all share its converter and the clients
     * it exposes.
     */
    private val retrofitBuilder: NetworkManager = app.net.client.NetworkManager(context,serviceConfig,clientConfig)
    fun setupDefault(baseUrl:String) {
        // Each setup method builds a fresh instance from the base URL and one of the manager's
        // clients, then replaces networkLib, so only the latest call takes effect.
        val retrofit = retrofitBuilder.createRetrofitBuilder()
            .a(baseUrl)
            .a(retrofitBuilder.clientWithAuth)
            .a(retrofit2.v.d.a_2.b())
            .a(retrofit2.v.b.a_2.a(retrofitBuilder.converter))
            .a(g.a(io.reactivex.w0.b_2.b()))
            .a()
        retrofitBuilder.networkLib = retrofit
    }
    fun setupPrimary(baseUrl:String) {
        val retrofit = retrofitBuilder.createRetrofitBuilder()
            .a(baseUrl)
            .a(retrofitBuilder.clientWithFormAuth)
            .a(retrofit2.v.c.c_2.a())
            .a(retrofit2.v.b.a_2.a(retrofitBuilder.converter))
            .a(g.a(io.reactivex.w0.b_2.b()))
            .a()
        retrofitBuilder.networkLib = retrofit
    }
    /**
     * Adds both of the extra registrations used separately by setupPrimary and setupDefault, in
     * that order, on the form-auth client.
     */
    fun setupCombined(baseUrl:String) {
        val retrofit = retrofitBuilder.createRetrofitBuilder()
            .a(baseUrl)
            .a(retrofitBuilder.clientWithFormAuth)
            .a(retrofit2.v.c.c_2.a())
            .a(retrofit2.v.d.a_2.b())
            .a(retrofit2.v.b.a_2.a(retrofitBuilder.converter))
            .a(g.a(io.reactivex.w0.b_2.b()))
            .a()
        retrofitBuilder.networkLib = retrofit
    }
    fun setupAlternate(baseUrl:String) {
        val retrofit = retrofitBuilder.createRetrofitBuilder()
            .a(baseUrl)
            .a(retrofitBuilder.clientWithAuthFile)
            .a(retrofit2.v.c.c_2.a())
            .a(retrofit2.v.b.a_2.a(retrofitBuilder.converter))
            .a(g.a(io.reactivex.w0.b_2.b()))
            .a()
        retrofitBuilder.networkLib = retrofit
    }
    fun setupSecondary(baseUrl:String){
        val retrofit = retrofitBuilder.createRetrofitBuilder()
            .a(baseUrl)
            .a(retrofitBuilder.clientWithJson)
            .a(retrofit2.v.c.c_2.a())
            .a(retrofit2.v.b.a_2.a(retrofitBuilder.converter))
            .a(g.a(io.reactivex.w0.b_2.b()))
            .a()
        retrofitBuilder.networkLib = retrofit
    }
    fun setupTertiary(baseUrl:String){
        val retrofit = retrofitBuilder.createRetrofitBuilder()
            .a(baseUrl)
            .a(retrofitBuilder.clientWithLargeFile)
            .a(retrofit2.v.c.c_2.a())
            .a(retrofit2.v.b.a_2.a(retrofitBuilder.converter))
            .a(g.a(io.reactivex.w0.b_2.b()))
            .a()
        retrofitBuilder.networkLib = retrofit
    }
    /**
     * Unlike the others, this builds a new client around the caller's interceptor on every call
     * and adds neither extra registration.
     */
    fun setupWithInterceptor(baseUrl:String,interceptor: w) {
        val retrofit = retrofitBuilder.createRetrofitBuilder()
            .a(baseUrl)
            .a(retrofitBuilder.createClientWithInterceptor(interceptor))
            .a(retrofit2.v.b.a_2.a(retrofitBuilder.converter))
            .a(g.a(io.reactivex.w0.b_2.b()))
            .a()
        retrofitBuilder.networkLib = retrofit
    }
    /**
     * Reads networkLib at call time, so the service follows whichever setup method ran last. One
     * must run before this.
     */
    fun <T> createService(clazz: Class<T>): T {
        return retrofitBuilder.networkLib.a(clazz)
    }
}
