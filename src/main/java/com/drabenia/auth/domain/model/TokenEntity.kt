package com.drabenia.auth.domain.model

/**
 * ChkAccessToken reply, kept as the server sent it.
 */
data class TokenEntity(val source: String)
