/*
 * Implements IAuthRepository by passing each call straight to AuthRemoteDataSource. It adds no
 * caching and no mapping of its own, so every Single arrives unchanged.
 */
package com.drabenia.auth.data.repository

import com.drabenia.auth.data.source.remote.AuthRemoteDataSource
import com.drabenia.auth.domain.IAuthRepository
import com.drabenia.auth.domain.model.AppToWebEntity
import com.drabenia.auth.domain.model.MemberEntity
import io.reactivex.Single

class AuthRepository(private val remote: AuthRemoteDataSource) : IAuthRepository {
    override fun request(url: String, map: Map<String, String>): Single<String> = remote.request(url, map)

    override fun requestAppToWeb(url: String, map: Map<String, String>): Single<AppToWebEntity> =
        remote.requestAppToWeb(url, map)

    override fun requestMemberInfo(url: String): Single<MemberEntity> = remote.requestMemberInfo(url)
}
