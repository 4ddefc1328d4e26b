package com.drabenia.auth.external.token

internal data class TokenDataModel(val source: String) {
    var userType = ""
    var userID = ""
    var userName = ""
    var autoLogin = ""
    var token = ""
    var consumerKey = ""
}

/**
 * True when every field of the model is filled in.
 */
internal fun TokenDataModel.invalidate(): Boolean =
    userType.isNotEmpty()
            && userID.isNotEmpty()
            && userName.isNotEmpty()
            && autoLogin.isNotEmpty()
            && token.isNotEmpty()
            && consumerKey.isNotEmpty()

/**
 * Splits the "|^|"-joined source into its six fields; yields an empty model when the count differs.
 */
internal fun TokenDataModel.transformer(): TokenDataModel {
    val temp = TokenDataModel(this.source)
    val sources = this.source.split("|^|")
    if (sources.size != 6) {
        return TokenDataModel("")
    }
    temp.userType = sources[0]
    temp.userID = sources[1]
    temp.userName = sources[2]
    temp.autoLogin = sources[3]
    temp.token = sources[4]
    temp.consumerKey = sources[5]
    return temp
}
