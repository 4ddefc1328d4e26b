package com.drabenia.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.g0;
import androidx.annotation.h0;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.c_2;

import com.drabenia.auth.R;
import com.drabenia.auth.presentation.viewmodel.CaptchaViewModel;
import com.drabenia.auth.presentation.viewmodel.LoginViewModel;

/**
 * Abstract binding for activity_auth_login. It has two variables, the captcha and login view
 * models, plus the views with ids and the included captcha binding.
 */
public abstract class ActivityAuthLoginBinding extends ViewDataBinding {

    @c_2
    protected CaptchaViewModel mCaptchaViewModel;
    @c_2
    protected LoginViewModel mViewModel;
    @g0
    public final RelativeLayout adLayout;
    @g0
    public final WebView loginAdWebview;
    @g0
    public final RelativeLayout loginButton;
    @g0
    public final RelativeLayout loginCaptcha;
    @g0
    public final CheckBox loginCheckbox;
    @g0
    public final LinearLayout loginError;
    @g0
    public final TextView loginErrorMessage;
    @g0
    public final EditText loginIdEditor;
    @g0
    public final EditText loginPwEditor;
    @g0
    public final View underlineId;
    @g0
    public final View underlinePw;
    @g0
    public final ViewAuthCaptchaBinding viewCaptcha;

    protected ActivityAuthLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                       RelativeLayout adLayout, WebView loginAdWebview, RelativeLayout loginButton,
                                       RelativeLayout loginCaptcha, CheckBox loginCheckbox, LinearLayout loginError,
                                       TextView loginErrorMessage, EditText loginIdEditor, EditText loginPwEditor,
                                       View underlineId, View underlinePw, ViewAuthCaptchaBinding viewCaptcha) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adLayout = adLayout;
        this.loginAdWebview = loginAdWebview;
        this.loginButton = loginButton;
        this.loginCaptcha = loginCaptcha;
        this.loginCheckbox = loginCheckbox;
        this.loginError = loginError;
        this.loginErrorMessage = loginErrorMessage;
        this.loginIdEditor = loginIdEditor;
        this.loginPwEditor = loginPwEditor;
        this.underlineId = underlineId;
        this.underlinePw = underlinePw;
        this.viewCaptcha = viewCaptcha;
        // Links viewCaptcha to this binding as its container. The subclass forwards invalidation,
        // pending checks and the lifecycle owner to it.
        setContainedBinding(this.viewCaptcha);
    }

    /**
     * Both setters are abstract; the subclass marks a dirty bit and requests a rebind.
     */
    public abstract void setCaptchaViewModel(@h0 CaptchaViewModel captchaViewModel);

    public abstract void setViewModel(@h0 LoginViewModel viewModel);

    @h0
    public CaptchaViewModel getCaptchaViewModel() {
        return mCaptchaViewModel;
    }

    @h0
    public LoginViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Same overload set as the browser binding: inflate with or without a parent, or bind onto an
     * existing view.
     */
    @g0
    public static ActivityAuthLoginBinding inflate(@g0 LayoutInflater inflater,
                                                   @h0 ViewGroup root,
                                                   boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.m.a());
    }

    @g0
    @Deprecated
    public static ActivityAuthLoginBinding inflate(@g0 LayoutInflater inflater,
                                                   @h0 ViewGroup root,
                                                   boolean attachToRoot,
                                                   @h0 Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_auth_login,
                root, attachToRoot, component);
    }

    /**
     * The view must come from activity_auth_login, whose layout id selects this binding.
     */
    public static ActivityAuthLoginBinding bind(@g0 View view) {
        return bind(view, androidx.databinding.m.a());
    }

    @Deprecated
    public static ActivityAuthLoginBinding bind(@g0 View view,
                                                @h0 Object component) {
        return ViewDataBinding.bind(component, view, R.layout.activity_auth_login);
    }

    @g0
    public static ActivityAuthLoginBinding inflate(@g0 LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.m.a());
    }

    @g0
    @Deprecated
    public static ActivityAuthLoginBinding inflate(@g0 LayoutInflater inflater,
                                                   @h0 Object component) {
        // Null parent and attachToRoot false, so the caller attaches the root.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_auth_login,
                null, false, component);
    }
}
