/*
 * Repository for the map flow: creating one also creates a MapEmoticonClient and, with it, an
 * ApiClient, so each instance carries its own network setup.
 */
package app.emoticon.repository

import app.emoticon.remote.MapEmoticonClient
import app.emoticon.remote.MapEmoticonService
import app.emoticon.source.EmoticonMapSource
import io.reactivex.Single

class EmoticonMapRepository : EmoticonMapSource {
    private val remote: MapEmoticonService = MapEmoticonClient()

    override fun fetchEmoticons(map: Map<String, String>): Single<Unit> {
        return remote.fetchEmoticons(map)
    }

    override fun fetchEmoticonsWithToken(map: Map<String, String>, token: String): Single<Unit> {
        return remote.fetchEmoticonsWithToken(map, token)
    }
}
