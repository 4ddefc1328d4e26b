/*
 * Network adapter for the map flow: it turns a string map of client attributes into a request and
 * chooses the OAuth or the standard endpoint on each call.
 */
package app.emoticon.remote

import app.emoticon.remote.dto.EmoticonRequest
import com.drabenia.auth.MainAuthClient
import com.drabenia.pann.App
import com.drabenia.pann.common.StatisticsParams
import app.config.ServerDomain
import app.net.client.ApiClient
import io.reactivex.Single

class MapEmoticonClient : MapEmoticonService {
    private val client: ApiClient = ApiClient(App.getInstance(),
            MainAuthClient.accessTokenInterface,
            MainAuthClient.consumerInterface)
            .apply { setupPrimary(ServerDomain.getHostDomain()) }
    private val api: EmoticonMapApi = client.createService(EmoticonMapApi::class.java)

    override fun fetchEmoticons(map: Map<String, String>): Single<Unit> {
        // parse map into DTO
        val dto = EmoticonRequest(
                map["UKEY"],
                map["APP_NAME"],
                map["APP_VERSION"],
                map["OS_TYPE"],
                map["OS_VERSION"],
                map["TOKEN"],
                map["APP_OPTIONS"],
                map["DEVICE_MODEL"])
        // append statistics
        val statisticParams = StatisticsParams()
        // Runs before every request, with the same map that is later passed to the API.
        statisticParams.populate(App.getInstance(), map)

        // access oauth or standard
        return if (App.oauthServerLive) {
            api.fetchEmoticonsOAuth(dto, map)
        } else {
            api.fetchEmoticons(dto, map)
        }
    }

    /**
     * No DTO is built here; the caller's token string is passed to the API in its place, together
     * with the map.
     */
    override fun fetchEmoticonsWithToken(map: Map<String, String>, token: String): Single<Unit> {
        // append statistics
        val statisticParams = StatisticsParams()
        statisticParams.populate(App.getInstance(), map)

        // access oauth or standard
        return if (App.oauthServerLive) {
            api.fetchEmoticonsOAuth(token, map)
        } else {
            api.fetchEmoticons(token, map)
        }
    }
}
