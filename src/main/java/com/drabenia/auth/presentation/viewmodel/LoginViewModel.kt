/*
 * Drives the login screen: it checks the typed id and password, encrypts the password, sends the
 * login request as a disposable single, and reports the result through LiveData that the screen
 * observes. onLogin is the main path. It clears the captcha key and redirect URL, checks the
 * inputs and the network in order, and builds the request parameters. On code 200 it saves the
 * session to AuthPreference and UserData; on any other code it publishes an error code. The help
 * and policy handlers only pass fixed addresses to the navigator, and the web client sends every
 * link a WebView tries to open to an external browser.
 */
package com.drabenia.auth.presentation.viewmodel

import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi
import androidx.lifecycle.MutableLiveData

import app.net.client.status.NetworkStatus

import com.drabenia.auth.MainAuthClient
import com.drabenia.auth.data.repository.AuthRepository
import com.drabenia.auth.data.source.remote.AuthRemoteDataSource
import com.drabenia.auth.data.source.remote.IAuthApi
import com.drabenia.auth.domain.model.LoginEntity
import com.drabenia.auth.domain.usecase.AuthUseCase
import com.drabenia.auth.domain.wrapper.SingleDisposableWrapper
import com.drabenia.auth.external.preference.AuthPreference
import com.drabenia.auth.external.reference.code.ResponseAuthConverter
import com.drabenia.auth.external.rsa.RSAPasswordManager
import com.drabenia.auth.external.user.UserData
import com.drabenia.auth.external.util.AuthUtil
import com.drabenia.auth.internal.navigator.ILoginActivityNavigator

import java.util.HashMap
import java.util.StringTokenizer

class LoginViewModel constructor(private val navigator : ILoginActivityNavigator) : BaseViewModel() {
    private val context = MainAuthClient.application
    private val consumerInterface = MainAuthClient.consumerInterface
    private val authApi by lazy {
        MainAuthClient.netWorkBuilder()
            .createService(IAuthApi::class.java)
    }

    private var _close = MutableLiveData<Boolean>(false)
    val close: MutableLiveData<Boolean> get() = _close
    private var _complete = MutableLiveData<Boolean>()
    val complete: MutableLiveData<Boolean> get() = _complete
    private var _loading = MutableLiveData<Boolean>()
    val loading: MutableLiveData<Boolean> get() = _loading
    /**
     * Public and set to true in init; onLogin reads it with a cast to Boolean, so it must never
     * hold null when a login starts.
     */
    var _autoLogin = MutableLiveData<Boolean>()
    private var _errorCode = MutableLiveData<Int>()
    val errorCode: MutableLiveData<Int> get() = _errorCode

    /**
     * Bound to the screen's input fields; onLogin trims local copies and leaves these fields as
     * typed.
     */
    var id: String = ""
    var pw: String = ""

    /**
     * Runs after the property initializers above, so the saved latest_login_id replaces the empty
     * default for id, and auto login starts switched on.
     */
    init {
        id = AuthPreference.latest_login_id
        _autoLogin.value = true
    }

    fun onBackBtn() {
        _close.value = true
    }

    fun onCustomCenter() {
        navigator.callBrowserActivity("https://m.helpdesk.portal.example/")
    }

    fun onFindID() {
        navigator.callBrowserActivity("https://member.portal.example/mportal/helpdesk/find.sk")
    }

    fun onFindPW() {
        navigator.callBrowserActivity("https://member.portal.example/mportal/helpdesk/findPWForm.sk?r_url=")
    }

    fun onHelp() {
        navigator.callBrowserActivity("https://m.helpdesk.portal.example/m/faq/FaqList.jsp?pageNo=1&parentNodeId=&iRowsPerPage=&nodeId=NODE0000003505&kbId=&surveyType=FAQAF&checkPageNo=")
    }

    fun onJoin() {
        navigator.callBrowserActivity("https://member.portal.example/mportal/Member/Regist/ConfirmPolicy.sk?r_url=http%3A%2F%2Fm.portal.example%2F&cp=mologin")
    }

    fun onLegalPolicy() {
        navigator.callBrowserActivity("https://www.portal.example/policy/legal.html")
    }

    /**
     * Set only when the server answers with code 820, and cleared at the start of each onLogin.
     */
    var captchaKey: String = ""

    /**
     * Holds the first ';'-separated part of accessTokenSecret after any non-200 answer; cleared at
     * the start of each login.
     */
    var errorRedirectURL = ""

    fun onLogin(
        captchaViewModel: CaptchaViewModel
    ) {
        errorRedirectURL = ""
        captchaKey = ""
        var id = id.trim()
        var pw = pw.trim()

        // Checks run in this order, and the first failure sets its code and returns before loading
        // is shown: an empty id gives 1020, an empty password 1021, and no network 501.
        if (id.isEmpty()) {
            _errorCode.value = 1020
            return
        }

        if (pw.isEmpty()) {
            _errorCode.value = 1021
            return
        }

        if (!NetworkStatus.isNetworkAvailable(context)) {
            _errorCode.value = 501
            return
        }

        // The converted id is the value sent to the server and saved as login_id and
        // latest_login_id.
        id = AuthUtil().getAuthedId(id)
        val rsaPasswordVersion = RSAPasswordManager().getRSAPasswordVersion(id, pw)

        // The map is expected to hold the keys "pw" and "rsa_ver", which the casts below rely on;
        // an empty map stops the login with code 901.
        if (rsaPasswordVersion.isEmpty()) {
            _errorCode.value = 901
            return
        }

        // A checked auto-login gives "2" and an unchecked one gives "0"; the same string is stored
        // as auto_login after success.
        val autoLogin = if (_autoLogin.value as Boolean) {
            "2"
        } else {
            "0"
        }

        val param = HashMap<String, String>()
        param["x_auth_userid"] = id
        param["x_auth_password"] = rsaPasswordVersion["pw"] as String
        param["x_auth_tp"] = "NATE"
        param["x_auth_ua"] = AuthUtil().getUserAgent(context, consumerInterface.consumerKey())
        param["x_auth_otp"] = ""
        param["x_auth_kv"] = rsaPasswordVersion["rsa_ver"] as String
        param["x_auth_autologin"] = autoLogin
        param["x_auth_cuckoo_token"] = AuthPreference.cuckooToken

        // The captcha answer is sent only when the captcha editor has text.
        if(captchaViewModel.editor.length>0){
            param["x_auth_captchar"] = captchaViewModel.editor
        }

        // Every branch of both callbacks sets loading back to false.
        _loading.value = true
        addDisposable(
            SingleDisposableWrapper<LoginEntity>().execute(
                {
                    // The result code comes from the access token field, with 200 passed as the
                    // base status.
                    val code = ResponseAuthConverter().convertMessageToCode(200,it.accessToken)
                    if (code == 200) {
                        val authPreference = AuthPreference
                        authPreference.tokenSource = it.source
                        authPreference.accessToken = it.accessToken
                        authPreference.accessTokenSecret = it.accessTokenSecret
                        authPreference.auto_login = autoLogin
                        authPreference.login_id = id
                        authPreference.user_name = it.userName
                        authPreference.latest_login_id = id
                        UserData.setUserData(it)
                        _complete.value = true
                        _loading.value = false
                    }else if(code == 820){
                        _loading.value = false
                        captchaKey = it.captchaKey
                        // For example, a secret of "x;y" gives the URL "x". If the secret has no
                        // token, the exception is caught and the URL stays empty, as it was reset
                        // at the start of onLogin.
                        try {
                            val str = it.accessTokenSecret
                            val tokeninize = StringTokenizer(str, ";")
                            errorRedirectURL = tokeninize.nextToken()
                        }catch(e:Exception){
                            //예외처리
                        }
                        // Set last, so observers of errorCode already see the new captchaKey and
                        // errorRedirectURL.
                        _errorCode.value = code
                    } else{
                        _loading.value = false
                        try {
                            val str = it.accessTokenSecret
                            val tokeninize = StringTokenizer(str, ";")
                            errorRedirectURL = tokeninize.nextToken()
                        }catch(e:Exception){
                            //예외처리
                        }
                        _errorCode.value = code
                    }
                },
                { t: Throwable, eCode: Int ->
                    t.printStackTrace()
                    // A failed request shows the code that the wrapper supplies along with the
                    // exception.
                    _loading.value = false
                    _errorCode.value = eCode
                },
                {
                    // Supplies the request that the wrapper runs; the parameters built above are
                    // posted to this path through authUseCase.
                    authUseCase.requestLogin("/XAuth/GetAccessToken/V1a", param)
                }
            )
        )
    }


    fun onPrivatePolicy() {
        navigator.callBrowserActivity("https://www.portal.example/policy/privacy.html")
    }

    val chromeClient = object : WebChromeClient() {

    }

    /**
     * Both overrides return true, so the WebView never loads a link itself and every navigation
     * opens in an external browser.
     */
    val webViewClient: WebViewClient = object : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, s: String?): Boolean {
            navigator.callExternalBrowserActivity(s as String)
            return true
        }

        // Covers API 21 and later with the same behaviour as the string-based overload.
        @RequiresApi(21)
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            navigator.callExternalBrowserActivity(request?.url.toString())
            return true
        }

    }

    /**
     * Created after the other properties; passing authApi here forces the lazy service to be built
     * while the view model is being constructed.
     */
    private var authRepository = AuthRepository(AuthRemoteDataSource(authApi))
    private var authUseCase =
        AuthUseCase(authRepository)


}
