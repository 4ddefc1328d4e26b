/*
 * Supplies the OAuth access token and its secret used to sign each request.
 */
package app.net.client

interface AccessTokenProvider {
    fun accessToken(): String
    fun accessTokenSecret(): String
}
