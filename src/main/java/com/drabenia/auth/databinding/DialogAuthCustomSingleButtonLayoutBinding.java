/*
 * Holds typed references to the message text and the single confirm container of the
 * dialog_auth_custom_single_button_layout layout. A subclass locates both views and hands them to
 * the protected constructor, which fixes them in final fields. The inflate overloads end in
 * ViewDataBinding.inflateInternal with this layout's id. The bind overloads end in
 * ViewDataBinding.bind with that id. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent.
 */
package com.drabenia.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class DialogAuthCustomSingleButtonLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout confirm;

  @NonNull
  public final TextView message;

  /**
   * The views arrive already resolved, and the argument order is confirm then message.
   */
  protected DialogAuthCustomSingleButtonLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout confirm, TextView message) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confirm = confirm;
    this.message = message;
  }

  @NonNull
  public static DialogAuthCustomSingleButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the deprecated component overload, which inflates with a null parent and
    // attachToRoot false.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogAuthCustomSingleButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogAuthCustomSingleButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters and the caller adds the
    // view itself.
    return ViewDataBinding.<DialogAuthCustomSingleButtonLayoutBinding>inflateInternal(inflater, com.drabenia.auth.R.layout.dialog_auth_custom_single_button_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static DialogAuthCustomSingleButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogAuthCustomSingleButtonLayoutBinding>inflateInternal(inflater, com.drabenia.auth.R.layout.dialog_auth_custom_single_button_layout, null, false, component);
  }

  public static DialogAuthCustomSingleButtonLayoutBinding bind(@NonNull View view) {
    // Binds a view that is already inflated instead of inflating a new one.
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogAuthCustomSingleButtonLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Cast is needed because the superclass bind returns a plain ViewDataBinding.
    return (DialogAuthCustomSingleButtonLayoutBinding)bind(component, view, com.drabenia.auth.R.layout.dialog_auth_custom_single_button_layout);
  }
}
