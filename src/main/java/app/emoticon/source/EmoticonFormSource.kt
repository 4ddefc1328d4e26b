/*
 * Abstraction the form interactor depends on for sending emoticon forms.
 */
package app.emoticon.source

import app.emoticon.remote.dto.EmoticonForm
import io.reactivex.Single

interface EmoticonFormSource {
    fun fetchEmoticons(form: EmoticonForm): Single<Unit>
}
