/*
 * Declares a navigator interface with no members, so implementing it requires nothing.
 */
package com.drabenia.auth.internal.navigator

interface IActivityNavigator {
}
