/*
 * Declares Retrofit endpoints that each POST a form-encoded field map to a URL chosen per call,
 * with the companion's paths available as that URL. The three methods share annotations and
 * parameters and differ only in how the response body is typed: raw string, member DTO or XML DTO.
 */
package com.drabenia.auth.data.source.remote

import com.drabenia.auth.data.source.remote.dto.AuthMemberDto
import com.drabenia.auth.data.source.remote.dto.AuthXmlDto
import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface IAuthApi {

  /**
   * Each path starts with a slash, so Retrofit resolves it against the host of the base URL and
   * replaces any path the base URL carries.
   */
  companion object {
    const val DEFAULT_OAUTH_CHECK_ACCESS_TOKEN_URL =
      "/XAuth/ChkAccessToken/V1a"
    const val DEFAULT_OAUTH_ACCESS_TOKEN_URL =
      "/XAuth/GetAccessToken/V1a"
    const val DEFAULT_OAUTH_GET_MEMBER_INFO =
      "/OAuth/GetNateMemberInfo/V1a"
    const val DEFAULT_OAUTH_COMMON_KEY_URL =
      "/OAuth/GetPubKey/V1a"
    const val DEFAULT_OAUTH_REUSE_TOKEN =
      "/XAuth/ReproduceAccessToken/V1"
    const val DEFAULT_OAUTH_API_APPSTOWEB_URL =
      "/XAuth/ChkTicket/V1a"
    const val DEFAULT_OAUTH_REMOVE_ACCESS_TOKEN_URL =
      "/OAuth/RemoveAccessToken/V1a"
  }

  @FormUrlEncoded
  @POST
  fun requestOauthString(@Url url: String, @FieldMap params: Map<String, String>): Single<String>

  @FormUrlEncoded
  @POST
  fun requestMemberInfo(@Url url: String, @FieldMap params: Map<String, String>): Single<AuthMemberDto>

  @FormUrlEncoded
  @POST
  fun requestOauthAppToWeb(@Url url: String, @FieldMap params: Map<String, String>): Single<AuthXmlDto>
}
