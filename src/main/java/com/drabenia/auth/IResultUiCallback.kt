/*
 * Extends IResultCallback with an Activity supplied as the UI context.
 */
package com.drabenia.auth

import android.app.Activity

interface IResultUiCallback : IResultCallback{
    fun uiContext(): Activity
}
