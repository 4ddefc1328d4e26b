/*
 * Contract for map-based emoticon requests, with a variant that takes an explicit token.
 */
package app.emoticon.remote

import io.reactivex.Single

interface MapEmoticonService {
    fun fetchEmoticons(map: Map<String, String>): Single<Unit>
    fun fetchEmoticonsWithToken(map: Map<String, String>, token: String): Single<Unit>
}
