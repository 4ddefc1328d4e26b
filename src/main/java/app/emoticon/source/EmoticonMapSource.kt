/*
 * Abstraction the map interactor depends on, with plain and token variants.
 */
package app.emoticon.source

import io.reactivex.Single

interface EmoticonMapSource {
    fun fetchEmoticons(map: Map<String, String>): Single<Unit>
    fun fetchEmoticonsWithToken(map: Map<String, String>, token: String): Single<Unit>
}
