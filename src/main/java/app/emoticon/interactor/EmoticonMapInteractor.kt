/*
 * Entry point for map-based emoticon requests: each call, with or without a caller-supplied token,
 * is forwarded unchanged to this interactor's own repository, and the resulting Single is
 * returned.
 */
package app.emoticon.interactor

import app.emoticon.repository.EmoticonMapRepository
import app.emoticon.source.EmoticonMapSource
import io.reactivex.Single

class EmoticonMapInteractor {
    private val source: EmoticonMapSource = EmoticonMapRepository()

    fun fetchEmoticons(map: Map<String, String>): Single<Unit> {
        return source.fetchEmoticons(map)
    }

    fun fetchEmoticonsWithToken(map: Map<String, String>, token: String): Single<Unit> {
        return source.fetchEmoticonsWithToken(map, token)
    }
}
