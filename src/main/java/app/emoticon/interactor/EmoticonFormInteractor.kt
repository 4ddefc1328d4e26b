/*
 * Entry point for form-based emoticon requests: each form is handed to a repository created with
 * this interactor, which passes it on toward the network call.
 */
package app.emoticon.interactor

import app.emoticon.remote.dto.EmoticonForm
import app.emoticon.repository.EmoticonFormRepository
import app.emoticon.source.EmoticonFormSource
import io.reactivex.Single

class EmoticonFormInteractor {
    private val source: EmoticonFormSource = EmoticonFormRepository()

    fun fetchEmoticons(form: EmoticonForm): Single<Unit> {
        return source.fetchEmoticons(form)
    }
}
