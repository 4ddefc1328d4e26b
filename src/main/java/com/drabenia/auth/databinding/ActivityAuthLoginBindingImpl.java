/*
 * Drives the login screen from two view models. It copies the login view model's ID, password and
 * auto-login LiveData into the editors and checkbox, writes user edits back through inverse
 * listeners, and routes nine click targets to view-model methods through numbered callbacks.
 * Setters and the auto-login observer OR bits into mDirtyFlags and request a rebind.
 * executeBindings then takes and clears the flags under the lock and updates only the views those
 * bits cover. The included captcha binding is invalidated, given the lifecycle owner and executed
 * alongside this one.
 */
package com.drabenia.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.drabenia.auth.BR;
import com.drabenia.auth.R;
import com.drabenia.auth.generated.callback.OnClickListener;
import com.drabenia.auth.presentation.viewmodel.CaptchaViewModel;
import com.drabenia.auth.presentation.viewmodel.LoginViewModel;

public class ActivityAuthLoginBindingImpl extends ActivityAuthLoginBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Twenty-one slots in total; slot 5, the loginCaptcha container, holds the include of
        // view_auth_captcha, whose binding lands in slot 14.
        sIncludes = new ViewDataBinding.IncludedLayouts(21);
        sIncludes.setIncludes(5,
                new String[] {"view_auth_captcha"},
                new int[] {14},
                new int[] {R.layout.view_auth_captcha});
        sViewsWithIds = new SparseIntArray();
        // Views with ids but no expressions go to slots 15 to 20, and the constructor's casts rely
        // on these exact numbers.
        sViewsWithIds.put(R.id.underline_id, 15);
        sViewsWithIds.put(R.id.underline_pw, 16);
        sViewsWithIds.put(R.id.login_error, 17);
        sViewsWithIds.put(R.id.login_error_message, 18);
        sViewsWithIds.put(R.id.ad_layout, 19);
        sViewsWithIds.put(R.id.login_ad_webview, 20);
    }

    // Writes the checkbox state back into the view model's auto-login value
    private androidx.databinding.InverseBindingListener loginCheckboxandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = loginCheckbox.isChecked();
            LoginViewModel viewModel = mViewModel;
            if (viewModel != null) {
                MutableLiveData<Boolean> viewModelAutoLogin = viewModel.get_autoLogin();
                if (viewModelAutoLogin != null) {
                    // setValue notifies this binding's observer, which sets bit 1 and rebinds the
                    // checkbox; setChecked leaves a checkbox that already matches alone, so the
                    // round trip ends there.
                    viewModelAutoLogin.setValue(checked);
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener loginIdEditorandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Hands the editor text to setId after each change, and the password listener below
            // does the same with setPw. ID and password are not observed here, so later changes
            // made by the view model reach the editors only when bit 8 or 16 is set.
            String text = TextViewBindingAdapter.getTextString(loginIdEditor);
            LoginViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setId(text);
            }
        }
    };
    private androidx.databinding.InverseBindingListener loginPwEditorandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(loginPwEditor);
            LoginViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setPw(text);
            }
        }
    };
    /**
     * Each callback carries a source id from 1 to 9 that _internalCallbackOnClick switches on;
     * field number and source id differ, e.g. mCallback15 carries 9.
     */
    @Nullable
    private final View.OnClickListener mCallback15;
    @Nullable
    private final View.OnClickListener mCallback13;
    @Nullable
    private final View.OnClickListener mCallback11;
    @Nullable
    private final View.OnClickListener mCallback8;
    @Nullable
    private final View.OnClickListener mCallback14;
    @Nullable
    private final View.OnClickListener mCallback12;
    @Nullable
    private final View.OnClickListener mCallback10;
    @Nullable
    private final View.OnClickListener mCallback9;
    @Nullable
    private final View.OnClickListener mCallback7;
    // Bits: 1 autoLogin, 2 viewCaptcha, 4 captchaViewModel, 8 viewModel, 16 first binding
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    private final ImageView mboundView1;
    @NonNull
    private final TextView mboundView10;
    @NonNull
    private final TextView mboundView11;
    @NonNull
    private final TextView mboundView12;
    @NonNull
    private final TextView mboundView13;
    @NonNull
    private final LinearLayout mboundView4;
    @NonNull
    private final TextView mboundView8;
    @NonNull
    private final TextView mboundView9;

    public ActivityAuthLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    private ActivityAuthLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount is 2: field 0 is the auto-login LiveData and field 1 the included
        // captcha binding, matching the cases in onFieldChange. Slot 6 is the login button and
        // slot 5 the captcha container, both RelativeLayouts, so their positions decide which
        // field gets which view.
        super(bindingComponent, root, 2, (RelativeLayout) bindings[19], (WebView) bindings[20],
                (RelativeLayout) bindings[6], (RelativeLayout) bindings[5],
                (CheckBox) bindings[7], (LinearLayout) bindings[17],
                (TextView) bindings[18], (EditText) bindings[2],
                (EditText) bindings[3], (View) bindings[15], (View) bindings[16],
                (ViewAuthCaptchaBinding) bindings[14]);
        // Clears the tags mapBindings used to locate these views.
        this.loginButton.setTag(null);
        this.loginCaptcha.setTag(null);
        this.loginCheckbox.setTag(null);
        this.loginIdEditor.setTag(null);
        this.loginPwEditor.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView4 = (LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView8 = (TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (TextView) bindings[9];
        this.mboundView9.setTag(null);
        setRootTag(root);
        // Built once and attached only on the first pass; they read mViewModel at click time, so a
        // later setViewModel needs no reattaching.
        this.mCallback15 = new OnClickListener(this, 9);
        this.mCallback13 = new OnClickListener(this, 7);
        this.mCallback11 = new OnClickListener(this, 5);
        this.mCallback8 = new OnClickListener(this, 2);
        this.mCallback14 = new OnClickListener(this, 8);
        this.mCallback12 = new OnClickListener(this, 6);
        this.mCallback10 = new OnClickListener(this, 4);
        this.mCallback9 = new OnClickListener(this, 3);
        this.mCallback7 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Overwrites the all-ones start value with 16 to mark the first pass, in which
            // listeners are attached and every bound value is read. The captcha binding is
            // invalidated too so it refreshes in the same pass.
            mDirtyFlags = 16L;
        }
        viewCaptcha.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (viewCaptcha.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on to the included binding; without an owner,
        // updateLiveDataRegistration does not observe the auto-login LiveData.
        viewCaptcha.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.captchaViewModel == variableId) {
            setCaptchaViewModel((CaptchaViewModel) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((LoginViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setCaptchaViewModel(@Nullable CaptchaViewModel CaptchaViewModel) {
        this.mCaptchaViewModel = CaptchaViewModel;
        synchronized(this) {
            // Bit 4 only causes a rebind; the captcha view model is read from the field when the
            // login button is clicked, in case 3 of _internalCallbackOnClick.
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(BR.captchaViewModel);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable LoginViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Makes the next pass re-read ID, password and auto-login: 8 & 24 and 8 & 25 are
            // non-zero, while 8 & 16 is zero, so listeners are not reattached.
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids match registration: 0 comes from updateLiveDataRegistration in executeBindings and 1
        // from the contained captcha binding. Returning true makes the base class request a
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAutoLogin((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeViewCaptcha((ViewAuthCaptchaBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelAutoLogin(MutableLiveData<Boolean> ViewModelAutoLogin, int fieldId) {
        // A LiveData change arrives with fieldId BR._all, so each new auto-login value sets bit 1
        // and ends in a checkbox update.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewCaptcha(ViewAuthCaptchaBinding viewCaptcha, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // Bit 2 only triggers a rebind; the included binding is executed at the end of
                // every pass whatever the flags.
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means bits a setter adds during the pass are
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LoginViewModel viewModel = mViewModel;
        boolean viewModelAutoLoginAGetValue = false;
        Boolean viewModelAutoLoginGetValue = null;
        String viewModelGetId = null;
        String viewModelGetPw = null;
        MutableLiveData<Boolean> viewModelAutoLogin = null;
        // 25 = 16 + 8 + 1, meaning first pass, new view model or new auto-login value. After only
        // an auto-login change the flags are 1, so 1 & 24 is zero and the editors keep their text.
        if ((dirtyFlags & 25L) != 0) {
            if ((dirtyFlags & 24L) != 0) {
                if (viewModel != null) {
                    viewModelGetId = viewModel.getId();
                    viewModelGetPw = viewModel.getPw();
                }
            }
            if (viewModel != null) {
                viewModelAutoLogin = viewModel.get_autoLogin();
            }
            // Re-registers field 0 on each such pass, so swapping view models moves the observer
            // to the new LiveData; a null LiveData drops the registration.
            updateLiveDataRegistration(0, viewModelAutoLogin);
            if (viewModelAutoLogin != null) {
                viewModelAutoLoginGetValue = viewModelAutoLogin.getValue();
            }
            // A null LiveData or a null value unboxes to false, so the checkbox shows unchecked.
            viewModelAutoLoginAGetValue = ViewDataBinding.safeUnbox(viewModelAutoLoginGetValue);
        }
        // Listener wiring needs no view-model data, so it happens only on the first pass.
        if ((dirtyFlags & 16L) != 0) {
            this.loginButton.setOnClickListener(mCallback9);
            CompoundButtonBindingAdapter.setListeners(this.loginCheckbox, null, loginCheckboxandroidCheckedAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.loginIdEditor, null, null, null, loginIdEditorandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.loginPwEditor, null, null, null, loginPwEditorandroidTextAttrChanged);
            this.mboundView1.setOnClickListener(mCallback7);
            this.mboundView10.setOnClickListener(mCallback12);
            this.mboundView11.setOnClickListener(mCallback13);
            this.mboundView12.setOnClickListener(mCallback14);
            this.mboundView13.setOnClickListener(mCallback15);
            this.mboundView4.setOnClickListener(mCallback8);
            this.mboundView8.setOnClickListener(mCallback10);
            this.mboundView9.setOnClickListener(mCallback11);
        }
        if ((dirtyFlags & 25L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.loginCheckbox, viewModelAutoLoginAGetValue);
        }
        if ((dirtyFlags & 24L) != 0) {
            // setText skips an editor whose text already equals the value, which leaves the cursor
            // alone when the view model holds the typed text.
            TextViewBindingAdapter.setText(this.loginIdEditor, viewModelGetId);
            TextViewBindingAdapter.setText(this.loginPwEditor, viewModelGetPw);
        }
        executeBindingsOn(viewCaptcha);
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        // sourceId is the number each OnClickListener was built with: mboundView10 holds
        // mCallback12, built with 6, so a tap reaches onJoin. Each case checks only mViewModel, so
        // clicks do nothing until a login view model is set.
        switch(sourceId) {
            case 1: {
                LoginViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onBackBtn();
                }
                break;
            }
            case 2: {
                LoginViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onHelp();
                }
                break;
            }
            case 3: {
                LoginViewModel viewModel = mViewModel;
                CaptchaViewModel vm = mCaptchaViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    // vm is passed as it is, null included; only the login view model is checked.
                    viewModel.onLogin(vm);
                }
                break;
            }
            case 4: {
                LoginViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onFindID();
                }
                break;
            }
            case 5: {
                LoginViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onFindPW();
                }
                break;
            }
            case 6: {
                LoginViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onJoin();
                }
                break;
            }
            case 7: {
                LoginViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onPrivatePolicy();
                }
                break;
            }
            case 8: {
                LoginViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onLegalPolicy();
                }
                break;
            }
            case 9: {
                LoginViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onCustomCenter();
                }
                break;
            }
        }
    }
}
