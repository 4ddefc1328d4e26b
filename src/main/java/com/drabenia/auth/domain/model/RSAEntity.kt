package com.drabenia.auth.domain.model

/**
 * GetPubKey reply; the key fields start empty until transformer fills them.
 */
data class RSAEntity(val source: String) {
    var commonKey: String = ""
    var publicKey: String = ""
    var publicKeyVersion: String = ""
}
