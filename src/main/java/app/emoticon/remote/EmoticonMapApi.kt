package app.emoticon.remote

import app.emoticon.remote.dto.EmoticonRequest
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Push registration: register sends the device's request body, unregister only its token. The
 * statistics parameters ride along in the query. OAuth variants go to the signed (SSL) API.
 */
interface EmoticonMapApi {

    @POST(registerPath)
    fun fetchEmoticons(@Body request: EmoticonRequest, @QueryMap map: Map<String, String>): Single<Unit>

    @POST(registerOAuthPath)
    fun fetchEmoticonsOAuth(@Body request: EmoticonRequest, @QueryMap map: Map<String, String>): Single<Unit>

    @POST(unregisterPath)
    fun fetchEmoticons(@Query("token") token: String, @QueryMap map: Map<String, String>): Single<Unit>

    @POST(unregisterOAuthPath)
    fun fetchEmoticonsOAuth(@Query("token") token: String, @QueryMap map: Map<String, String>): Single<Unit>

    companion object {
        const val registerPath: String = "/OApi/RestApi/MO/4001"
        const val registerOAuthPath: String = "/OApi/RestApiSSL/MO/4001"
        const val unregisterPath: String = "/OApi/RestApi/MO/4002"
        const val unregisterOAuthPath: String = "/OApi/RestApiSSL/MO/4002"
    }
}
