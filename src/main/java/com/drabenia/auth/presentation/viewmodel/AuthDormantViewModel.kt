/*
 * Holds a close flag that starts false and turns true on onClick, for observers.
 */
package com.drabenia.auth.presentation.viewmodel

import androidx.lifecycle.MutableLiveData

class AuthDormantViewModel : BaseViewModel() {
    val close = MutableLiveData<Boolean>(false)

    fun onClick() {
        close.value = true
    }
}
