package com.drabenia.auth.presentation.viewmodel

/**
 * The auth browser screen's binding variable; the screen binds no value of it yet.
 */
class BrowserViewModel : BaseViewModel()
