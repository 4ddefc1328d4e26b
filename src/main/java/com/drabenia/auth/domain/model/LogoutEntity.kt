package com.drabenia.auth.domain.model

/**
 * RemoveAccessToken reply; responseToken and response start empty until transformer fills them.
 */
data class LogoutEntity(val source: String) {
    var responseToken: String = ""
    var response: Boolean = false
}
