/*
 * Abstract binding for the dialog_auth_dormant layout that carries one AuthDormantViewModel
 * variable and exposes no view fields. The subclass implements setViewModel to store the value in
 * mViewModel, and getViewModel returns that value. The static inflate overloads resolve to
 * ViewDataBinding.inflateInternal with this layout's id, and the bind overloads to
 * ViewDataBinding.bind with that id. The shorter overloads add DataBindingUtil's default
 * component.
 */
package com.drabenia.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.drabenia.auth.presentation.viewmodel.AuthDormantViewModel;

public abstract class DialogAuthDormantBinding extends ViewDataBinding {
  /**
   * Protected so the implementing class can assign it; it stays null until setViewModel is called.
   */
  @Bindable
  protected AuthDormantViewModel mViewModel;

  protected DialogAuthDormantBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Implementations decide how a new value marks the binding dirty and schedules a rebind.
   */
  public abstract void setViewModel(@Nullable AuthDormantViewModel viewModel);

  @Nullable
  public AuthDormantViewModel getViewModel() {
    // Returns null before any setViewModel call, or after a call that passes null.
    return mViewModel;
  }

  @NonNull
  public static DialogAuthDormantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogAuthDormantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogAuthDormantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogAuthDormantBinding>inflateInternal(inflater, com.drabenia.auth.R.layout.dialog_auth_dormant, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static DialogAuthDormantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching, so the caller adds the root view itself.
    return ViewDataBinding.<DialogAuthDormantBinding>inflateInternal(inflater, com.drabenia.auth.R.layout.dialog_auth_dormant, null, false, component);
  }

  public static DialogAuthDormantBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogAuthDormantBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogAuthDormantBinding)bind(component, view, com.drabenia.auth.R.layout.dialog_auth_dormant);
  }
}
