/*
 * Repository for the form flow: it owns a FormEmoticonService created at construction and passes
 * each form straight through to it.
 */
package app.emoticon.repository

import app.emoticon.remote.EmoticonFormRemote
import app.emoticon.remote.FormEmoticonService
import app.emoticon.remote.dto.EmoticonForm
import app.emoticon.source.EmoticonFormSource
import io.reactivex.Single

class EmoticonFormRepository : EmoticonFormSource {
    private val remote: FormEmoticonService = EmoticonFormRemote()

    override fun fetchEmoticons(form: EmoticonForm): Single<Unit> {
        return remote.fetchEmoticons(form)
    }
}
