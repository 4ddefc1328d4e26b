/*
 * Supplies the OAuth consumer key and its secret used to sign each request.
 */
package app.net.client

interface ConsumerKeyProvider {
    fun consumerKey(): String
    fun consumerSecret(): String
}
