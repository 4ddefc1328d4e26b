/*
 * Turns authentication requests into RxJava Singles of domain entities by delegating each call to
 * the repository. Most calls map the repository's raw response into an entity and then call
 * transformer() on it, while app-to-web and member-info results are returned exactly as the
 * repository produces them.
 */
package com.drabenia.auth.domain.usecase

import com.drabenia.auth.domain.IAuthRepository
import com.drabenia.auth.domain.model.AppToWebEntity
import com.drabenia.auth.domain.model.LoginEntity
import com.drabenia.auth.domain.model.LogoutEntity
import com.drabenia.auth.domain.model.MemberEntity
import com.drabenia.auth.domain.model.RSAEntity
import com.drabenia.auth.domain.model.TokenEntity
import com.drabenia.auth.domain.model.transformer

import io.reactivex.Single

class AuthUseCase(
    private val repository: IAuthRepository
) {

    fun requestRSA(url: String, map: Map<String, String>): Single<RSAEntity> =
        repository.request(url, map)
            .map {
                // map runs only when the repository emits a value, so a repository error reaches
                // the subscriber unchanged and no entity is built.
                RSAEntity(it).transformer()
            }

    fun requestLogin(url: String, map: Map<String, String>): Single<LoginEntity> =
        repository.request(url, map)
            .map {
                LoginEntity(it).transformer()
            }


    /**
     * No mapping here: the repository's own Single is returned directly.
     */
    fun requestAppToWeb(url: String, map: Map<String, String>): Single<AppToWebEntity> =
        repository.requestAppToWeb(url, map)

    fun requestInvalidateToken(url: String, map: Map<String, String>): Single<TokenEntity> =
        repository.request(url, map)
            .map {
                // Unlike its sibling calls, the token entity is returned without calling
                // transformer().
                TokenEntity(it)
            }

    fun requestReuseToken(url: String, map: Map<String, String>): Single<LoginEntity> =
        repository.request(url, map)
            .map {
                LoginEntity(it).transformer()
            }

    fun requestLogout(url: String, map: Map<String, String>): Single<LogoutEntity> =
        repository.request(url, map)
            .map {
                LogoutEntity(it).transformer()
            }


    /**
     * Takes only a URL, with no parameter map.
     */
    fun requestMemberInfo(url: String): Single<MemberEntity> =
        repository.requestMemberInfo(url)
}
