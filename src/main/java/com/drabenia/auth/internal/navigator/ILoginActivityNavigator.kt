/*
 * Lets LoginViewModel open pages in BrowserActivity or in an external browser.
 */
package com.drabenia.auth.internal.navigator

interface ILoginActivityNavigator : IActivityNavigator {
    fun callBrowserActivity(url: String)
    fun callExternalBrowserActivity(url: String)
}
