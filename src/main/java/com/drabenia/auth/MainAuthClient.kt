package com.drabenia.auth

import android.app.Application
import app.net.client.AccessTokenProvider
import app.net.client.ApiClient
import app.net.client.ConsumerKeyProvider
import com.drabenia.auth.external.config.NetConfig
import com.drabenia.auth.external.preference.AuthPreference
import com.drabenia.auth.external.rsa.RSAUpdater

/**
 * Entry point of the sign-in module: the host app calls initialize, then set with its consumer key
 * pair, the live/dev server flag and its application type.
 */
object MainAuthClient {

    lateinit var application: Application

    var CONSUMER_KEY: String = ""
    private var consumerSecret: String = ""

    val consumerInterface: ConsumerKeyProvider = object : ConsumerKeyProvider {
        override fun consumerKey(): String = CONSUMER_KEY
        override fun consumerSecret(): String = consumerSecret
    }

    val accessTokenInterface: AccessTokenProvider = object : AccessTokenProvider {
        override fun accessToken(): String = AuthPreference.accessToken
        override fun accessTokenSecret(): String = AuthPreference.accessTokenSecret
    }

    fun initialize(application: Application) {
        this.application = application
    }

    fun set(consumerKey: String, consumerSecret: String, isLive: Boolean, appType: Int) {
        CONSUMER_KEY = consumerKey
        this.consumerSecret = consumerSecret
        NetConfig.setServer(isLive)
        AuthPreference.applicationType = appType
        RSAUpdater(application).requestRSA()
    }

    /**
     * A client for the OAuth server: form-signed requests with String and XML converters.
     */
    fun netWorkBuilder(): ApiClient =
        ApiClient(application, accessTokenInterface, consumerInterface).apply { setupCombined(NetConfig.server) }
}
