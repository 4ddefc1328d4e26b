/*
 * Network adapter for the form flow: at construction it builds an authenticated ApiClient set up
 * against the default host domain and creates the Retrofit API from it. Each form is then
 * forwarded to that API.
 */
package app.emoticon.remote

import app.emoticon.remote.dto.EmoticonForm
import com.drabenia.auth.MainAuthClient
import com.drabenia.pann.App
import app.config.ServerDomain
import app.net.client.ApiClient
import io.reactivex.Single

class EmoticonFormRemote : FormEmoticonService {
    private val client: ApiClient = ApiClient(App.getInstance(),
            MainAuthClient.accessTokenInterface,
            MainAuthClient.consumerInterface)
            .apply { setupDefault(ServerDomain.getHostDomain()) }
    private val api: EmoticonApi = client.createService(EmoticonApi::class.java)

    override fun fetchEmoticons(form: EmoticonForm): Single<Unit> {
        return api.fetchEmoticons(form)
    }
}
