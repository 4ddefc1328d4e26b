/*
 * Returns the OAuth server base URL, choosing the live host by default or the dev host after
 * setServer(false).
 */
package com.drabenia.auth.external.config

object NetConfig {

    private const val OAUTH_SSL_LIVE = "https://oauth.portal.example"
    private const val OAUTH_SSL_DEV = "https://oauthdev.portal.example"
    private var stateIsLive = true

    val server: String
        get() = if (stateIsLive) OAUTH_SSL_LIVE else OAUTH_SSL_DEV


    fun setServer(stateIsLive: Boolean) {
        NetConfig.stateIsLive = stateIsLive
    }

}
