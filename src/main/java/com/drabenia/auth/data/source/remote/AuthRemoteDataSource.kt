/*
 * Turns IAuthApi replies into domain values. The plain request keeps the raw string, and
 * app-to-web and member replies are mapped through each DTO's transformer. Member info is
 * requested with an empty query map.
 */
package com.drabenia.auth.data.source.remote

import com.drabenia.auth.domain.model.AppToWebEntity
import com.drabenia.auth.domain.model.MemberEntity
import io.reactivex.Single

class AuthRemoteDataSource(private val api: IAuthApi) {
    fun request(url: String, map: Map<String, String>): Single<String> = api.requestOauthString(url, map)

    fun requestAppToWeb(url: String, map: Map<String, String>): Single<AppToWebEntity> =
        api.requestOauthAppToWeb(url, map).map { it.transformer() }

    fun requestMemberInfo(url: String): Single<MemberEntity> =
        api.requestMemberInfo(url, emptyMap()).map { it.transformer() }
}
