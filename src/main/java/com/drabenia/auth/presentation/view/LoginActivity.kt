/*
 * Creates LoginViewModel and CaptchaViewModel through one factory, binds both to the layout and to
 * the included captcha view, and reacts to their LiveData. close finishes the screen, complete
 * finishes it with a result, and errorCode shows a message. Changes to the captcha mode or a
 * refresh load a new challenge. ShownNavigator is set in onCreate and cleared in onDestroy.
 */
package com.drabenia.auth.presentation.view

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.drabenia.auth.R
import com.drabenia.auth.databinding.ActivityAuthLoginBinding
import com.drabenia.auth.external.reference.code.ResponseAuthConverter
import com.drabenia.auth.external.user.UserData
import com.drabenia.auth.internal.navigator.ILoginActivityNavigator
import com.drabenia.auth.internal.reference.UrlReference
import com.drabenia.auth.presentation.viewmodel.CaptchaViewModel
import com.drabenia.auth.presentation.viewmodel.LoginViewModel

/**
 * The login screen. Finishes with RESULT_OK (and after_login) once logged in; back closes it.
 * A "gourl" extra is handed back in the result.
 */
class LoginActivity : AppCompatActivity(), ILoginActivityNavigator {

    private lateinit var binding: ActivityAuthLoginBinding
    private lateinit var viewModel: LoginViewModel
    private lateinit var captchaViewModel: CaptchaViewModel
    private var audioPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_auth_login)
        // Set before the view models are created, so any navigation they ask for reaches this
        // screen.
        ShownNavigator.shown = this
        val provider = ViewModelProvider(this, object : ViewModelProvider.Factory {
            // LoginViewModel needs the navigator, so it is built by hand; any other view model,
            // CaptchaViewModel here, needs a public no-argument constructor for newInstance.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                if (modelClass == LoginViewModel::class.java) LoginViewModel(ShownNavigator) as T
                else modelClass.newInstance()
        })
        // On recreation the provider returns the existing view models, so their state survives a
        // rotation.
        viewModel = provider.get(LoginViewModel::class.java)
        captchaViewModel = provider.get(CaptchaViewModel::class.java)
        // Without a lifecycle owner, the layout's LiveData expressions would not update.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        binding.captchaViewModel = captchaViewModel
        // The included captcha view gets the same CaptchaViewModel, so its buttons and this
        // screen's observers share one state.
        binding.viewCaptcha.viewModel = captchaViewModel

        binding.loginAdWebview.webViewClient = viewModel.webViewClient
        binding.loginAdWebview.webChromeClient = viewModel.chromeClient
        binding.loginAdWebview.loadUrl(UrlReference.LOGIN_GOOGLE_AD_URL)

        // The == true check treats null as false, so an unset or null value never closes or
        // completes the screen.
        viewModel.close.observe(this, Observer { if (it == true) finish() })
        viewModel.complete.observe(this, Observer { if (it == true) onLoginComplete() })
        viewModel.errorCode.observe(this, Observer { it?.let { code -> showError(code) } })
        // Each mode value, including one already set when observing starts, loads the image or
        // plays the audio.
        captchaViewModel.mode.observe(this, Observer { loadCaptcha(it) })
        captchaViewModel.refresh.observe(this, Observer {
            if (it == true) {
                // A refresh hands the login view model's current captcha key to the captcha view
                // model before loading new resources.
                captchaViewModel.setCaptchaKey(viewModel.captchaKey)
                captchaViewModel.setResource()
            }
        })
    }

    private fun showError(code: Int) {
        binding.loginError.visibility = View.VISIBLE
        binding.loginErrorMessage.text = ResponseAuthConverter().convertCodeToMessage(code)
        // Only the CODE_USER_BFA error shows and loads the captcha; other errors show just the
        // message. The captcha stays visible after later errors.
        if (code == ResponseAuthConverter.CODE_USER_BFA) {
            binding.loginCaptcha.visibility = View.VISIBLE
            captchaViewModel.setCaptchaKey(viewModel.captchaKey)
            captchaViewModel.setResource()
        }
    }

    private fun loadCaptcha(mode: Int?) {
        // Nothing loads when the path for the mode is empty or the mode is neither value.
        if (mode == CaptchaViewModel.LAYOUT_MODE_IMAGE && captchaViewModel.updatedImagePath.isNotEmpty()) {
            Glide.with(this).load(captchaViewModel.updatedImagePath).into(binding.viewCaptcha.captchaImage)
        } else if (mode == CaptchaViewModel.LAYOUT_MODE_VOICE && captchaViewModel.updatedAudioPath.isNotEmpty()) {
            // Any earlier clip is released, so only one player exists at a time.
            audioPlayer?.release()
            audioPlayer = MediaPlayer()
            audioPlayer?.apply {
                setDataSource(this@LoginActivity, Uri.parse(captchaViewModel.updatedAudioPath))
                // prepareAsync keeps the main thread free, and playback starts from the prepared
                // callback.
                setOnPreparedListener { it.start() }
                setOnCompletionListener {
                    it.release()
                    // The field is cleared only when it still points at this player, so a newer
                    // player started in the meantime is kept.
                    if (audioPlayer === it) audioPlayer = null
                }
                setOnErrorListener { mp, _, _ ->
                    mp.release()
                    if (audioPlayer === mp) audioPlayer = null
                    // Returning true marks the error as handled, so the completion listener is not
                    // called after it.
                    true
                }
                prepareAsync()
            }
        }
    }

    override fun onDestroy() {
        // The holder is cleared only if it still names this activity, so a newer screen that has
        // already set itself is not cleared.
        if (ShownNavigator.shown === this) ShownNavigator.shown = null
        audioPlayer?.release()
        audioPlayer = null
        super.onDestroy()
    }

    private fun onLoginComplete() {
        // A dormant account sees AuthDormantDialog first, and the result is set only when the
        // dialog closes.
        if (UserData.dormant() == "Y") {
            AuthDormantDialog(this, object : AuthDormantDialog.AuthDormantCallback {
                override fun onClose() = finishLoggedIn()
            }).show()
        } else {
            finishLoggedIn()
        }
    }

    private fun finishLoggedIn() {
        // gourl is passed back as received, and is null when the launching intent had none.
        setResult(Activity.RESULT_OK, Intent().putExtra("after_login", true).putExtra("gourl", intent.getStringExtra("gourl")))
        finish()
    }

    override fun callBrowserActivity(url: String) {
        startActivity(Intent(this, BrowserActivity::class.java).putExtra(BrowserActivity.EXTRA_URL, url))
    }

    override fun callExternalBrowserActivity(url: String) {
        // Hands the page to whichever app handles ACTION_VIEW for the URL.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * The view model outlives a rotation, so it navigates through the login screen shown now
     * rather than keeping the one that created it.
     */
    private object ShownNavigator : ILoginActivityNavigator {
        var shown: LoginActivity? = null
        /**
         * Calls made while no login screen is shown are dropped.
         */
        override fun callBrowserActivity(url: String) { shown?.callBrowserActivity(url) }
        override fun callExternalBrowserActivity(url: String) { shown?.callExternalBrowserActivity(url) }
    }
}
