/*
 * Contract for sending an emoticon form to the server.
 */
package app.emoticon.remote

import app.emoticon.remote.dto.EmoticonForm
import io.reactivex.Single

interface FormEmoticonService {
    fun fetchEmoticons(form: EmoticonForm): Single<Unit>
}
