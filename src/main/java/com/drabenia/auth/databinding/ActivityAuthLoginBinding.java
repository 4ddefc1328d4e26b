/*
 * Exposes the views of the activity_auth_login layout that have ids, along with bindable login and
 * captcha view models. These include the ID and password editors, the auto-login checkbox, the
 * error row, the ad area with its WebView and the included captcha binding. Screens reach it
 * through the static inflate and bind overloads, each of which ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout id. The concrete
 * subclass implements both setters and turns view-model changes into view updates.
 */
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.Bindable;

import com.drabenia.auth.R;
import com.drabenia.auth.presentation.viewmodel.CaptchaViewModel;
import com.drabenia.auth.presentation.viewmodel.LoginViewModel;

public abstract class ActivityAuthLoginBinding extends ViewDataBinding {

    /**
     * Read by the login button's click path, which hands it to the login view model; null until
     * setCaptchaViewModel runs.
     */
    @Bindable
    protected CaptchaViewModel mCaptchaViewModel;
    /**
     * Target of the subclass's editor and checkbox write-back listeners; while it is null those
     * listeners drop the user's input.
     */
    @Bindable
    protected LoginViewModel mViewModel;
    @NonNull
    public final RelativeLayout adLayout;
    @NonNull
    public final WebView loginAdWebview;
    @NonNull
    public final RelativeLayout loginButton;
    @NonNull
    public final RelativeLayout loginCaptcha;
    @NonNull
    public final CheckBox loginCheckbox;
    @NonNull
    public final LinearLayout loginError;
    @NonNull
    public final TextView loginErrorMessage;
    @NonNull
    public final EditText loginIdEditor;
    @NonNull
    public final EditText loginPwEditor;
    @NonNull
    public final View underlineId;
    @NonNull
    public final View underlinePw;
    /**
     * A binding of the included captcha layout rather than a plain view, so its own variables and
     * rebinds belong to a separate binding object.
     */
    @NonNull
    public final ViewAuthCaptchaBinding viewCaptcha;

    /**
     * The subclass passes twelve views positionally in this order. Swapping two views of the same
     * type, such as the two EditTexts or two RelativeLayouts, still compiles but binds the wrong
     * view.
     */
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
        // Links the included binding to this one so its rebind requests go through this binding's
        // rebind.
        setContainedBinding(this.viewCaptcha);
    }

    public abstract void setCaptchaViewModel(@Nullable CaptchaViewModel captchaViewModel);

    public abstract void setViewModel(@Nullable LoginViewModel viewModel);

    @Nullable
    public CaptchaViewModel getCaptchaViewModel() {
        return mCaptchaViewModel;
    }

    @Nullable
    public LoginViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityAuthLoginBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup root,
                                                   boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAuthLoginBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup root,
                                                   boolean attachToRoot,
                                                   @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_auth_login,
                root, attachToRoot, component);
    }

    public static ActivityAuthLoginBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityAuthLoginBinding bind(@NonNull View view,
                                                @Nullable Object component) {
        // The cast holds only when view is the root of an activity_auth_login layout.
        return (ActivityAuthLoginBinding) ViewDataBinding.bind(component, view, R.layout.activity_auth_login);
    }

    @NonNull
    public static ActivityAuthLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAuthLoginBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable Object component) {
        // No parent is given, so the root comes back unattached and gets no layout params from a
        // parent.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_auth_login,
                null, false, component);
    }
}
