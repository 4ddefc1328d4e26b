/*
 * Retrofit interface that posts an emoticon form as the JSON body; the Single of Unit carries only
 * success or failure.
 */
package app.emoticon.remote

import app.emoticon.remote.dto.EmoticonForm
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface EmoticonApi {

    @POST(emoticonTablePath)
    fun fetchEmoticons(
            @Body form: EmoticonForm
    ): Single<Unit>

    companion object {
        const val emoticonTablePath: String = "/OApi/RestApiSSL/MO/4000"
    }
}
