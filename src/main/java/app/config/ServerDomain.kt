/*
 * Returns the server host domain from string resources, choosing the live or the development value
 * from App.oauthServerLive on each call.
 */
package app.config

import com.drabenia.pann.App
import com.drabenia.pann.R

object ServerDomain {
    fun getHostDomain(): String {
        return if (App.oauthServerLive) {
            App.getInstance().getString(R.string.OPEN_HOST_DOMAIN_SSL)
        } else {
            App.getInstance().getString(R.string.OPEN_HOST_DEV_DOMAIN_SSL)
        }
    }
}
