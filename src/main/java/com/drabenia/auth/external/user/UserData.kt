/*
 * Holds the current LoginEntity in one process-wide slot and reads its fields as strings, each
 * falling back to an empty string while nothing is set; login id and user name come from
 * AuthPreference instead.
 */
package com.drabenia.auth.external.user

import com.drabenia.auth.domain.model.LoginEntity
import com.drabenia.auth.external.preference.AuthPreference

object UserData {

    private var userData: LoginEntity? = null

    fun adult(): String = userData?.adult ?: ""

    fun clearUserData() {
        userData = null
    }

    fun dormant(): String = userData?.dormant ?: ""

    fun loginId(): String = AuthPreference.login_id

    fun loginUerType(): String = userData?.login_user_type ?: ""

    fun setUserData(data: LoginEntity) {
        userData = data
    }

    fun sso(): String = userData?.sso ?: ""

    fun userName(): String = AuthPreference.user_name
}
