/*
 * Holds the state of a captcha screen that switches between an image layout and a voice layout. A
 * key is stored through setCaptchaKey, and setResource then substitutes it into both request paths
 * and re-posts the current mode, so observers can reload the active resource. Text edits go
 * through onTextChange into invalidKey, while onRefresh clears the key and signals refresh.
 */
package com.drabenia.auth.presentation.viewmodel

import androidx.lifecycle.MutableLiveData

class CaptchaViewModel : BaseViewModel() {

    private var captchaKeyFromServer = ""

    private val _mode = MutableLiveData<Int>()
    var mode: MutableLiveData<Int> = _mode
    var editor = ""
    var updatedImagePath = ""
    var updatedAudioPath = ""
    private val _invalidKey = MutableLiveData<Boolean>()
    val invalidKey: MutableLiveData<Boolean> = _invalidKey

    private val _refresh = MutableLiveData<Boolean>()
    val refresh: MutableLiveData<Boolean> = _refresh
    companion object {
        const val LAYOUT_MODE_IMAGE = 1
        const val LAYOUT_MODE_VOICE = 2

        private const val IMAGE_REQUEST_PATH = "https://xo.portal.example/captchar/Captchar.sk?q=CaptchaKey"
        private const val AUDIO_REQUEST_PATH = "https://xo.portal.example/captchar/SCaptchar.sk?q=CaptchaKey"
        private const val CHAR_LENGTH = 5
    }

    init {
        _mode.value = LAYOUT_MODE_IMAGE
        updatedImagePath = ""
        updatedAudioPath = ""
    }

    private fun invalid() {
        // Posts true only when the entered text is exactly five characters long; a four- or
        // six-character value posts false.
        _invalidKey.value = editor.length == CHAR_LENGTH
    }

    private fun requestAudio() {
        // The placeholder token is replaced with the stored key, so setCaptchaKey has to run
        // before setResource for the path to carry a key.
        updatedAudioPath = AUDIO_REQUEST_PATH.replace("CaptchaKey", captchaKeyFromServer)
        // Re-posting the unchanged mode notifies observers, so they can reload from the new path.
        if (_mode.value == LAYOUT_MODE_VOICE) {
            onChangeToVoice()
        }
    }

    private fun requestImage() {
        updatedImagePath = IMAGE_REQUEST_PATH.replace("CaptchaKey", captchaKeyFromServer)

        if (_mode.value == LAYOUT_MODE_IMAGE) {
            onChangeToImage()
        }
    }

    fun onChangeToImage() {
        _mode.value = LAYOUT_MODE_IMAGE
    }

    fun onChangeToVoice() {
        _mode.value = LAYOUT_MODE_VOICE
    }

    fun onRefresh() {
        // The stored key is cleared, so a new one must be supplied through setCaptchaKey before
        // setResource builds fresh paths.
        captchaKeyFromServer = ""
        _refresh.value = true
    }

    fun onTextChange() {
        invalid()
    }

    fun setCaptchaKey(captchaKey: String) {
        captchaKeyFromServer = captchaKey
    }

    fun setResource() {
        updatedImagePath = ""
        updatedAudioPath = ""
        // Both paths are rebuilt, but only the one that matches the current mode re-posts the mode
        // value.
        requestImage()
        requestAudio()
    }
}
