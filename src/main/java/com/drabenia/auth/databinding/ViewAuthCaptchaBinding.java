/*
 * Gives typed access to the fourteen views of the view_auth_captcha layout: five ImageViews, five
 * RelativeLayouts, two LinearLayouts, one EditText and one plain View. It also carries a bindable
 * CaptchaViewModel. A subclass locates the views and passes them to the protected constructor,
 * then implements setViewModel to store the model in mViewModel. The static inflate overloads
 * resolve to ViewDataBinding.inflateInternal with this layout's id, and the bind overloads to
 * ViewDataBinding.bind with that id. The shorter overloads supply DataBindingUtil's default
 * component.
 */
package com.drabenia.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.drabenia.auth.presentation.viewmodel.CaptchaViewModel;

public abstract class ViewAuthCaptchaBinding extends ViewDataBinding {
  /**
   * Typed as a plain View, so only base View methods are available without a cast.
   */
  @NonNull
  public final View captchaBorder;

  @NonNull
  public final ImageView captchaImage;

  @NonNull
  public final ImageView captchaImageChangeToVoice;

  @NonNull
  public final RelativeLayout captchaImageLayout;

  @NonNull
  public final ImageView captchaImageRefresh;

  @NonNull
  public final RelativeLayout captchaInfo;

  @NonNull
  public final RelativeLayout captchaUser;

  /**
   * The only EditText among these fields, so it is the one field whose text can be read back
   * through getText.
   */
  @NonNull
  public final EditText captchaUserEditor;

  @NonNull
  public final RelativeLayout captchaUserResult;

  @NonNull
  public final LinearLayout captchaUserResultCorrect;

  @NonNull
  public final LinearLayout captchaUserResultIncorrect;

  @NonNull
  public final ImageView captchaVoiceChangeToImage;

  @NonNull
  public final RelativeLayout captchaVoiceLayout;

  @NonNull
  public final ImageView captchaVoiceRefresh;

  /**
   * Stays null until the implementing class's setViewModel assigns it.
   */
  @Bindable
  protected CaptchaViewModel mViewModel;

  /**
   * Arguments are positional and several share a type, five RelativeLayouts and five ImageViews,
   * so swapping two compiles and silently crosses the fields.
   */
  protected ViewAuthCaptchaBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View captchaBorder, ImageView captchaImage, ImageView captchaImageChangeToVoice,
      RelativeLayout captchaImageLayout, ImageView captchaImageRefresh, RelativeLayout captchaInfo,
      RelativeLayout captchaUser, EditText captchaUserEditor, RelativeLayout captchaUserResult,
      LinearLayout captchaUserResultCorrect, LinearLayout captchaUserResultIncorrect,
      ImageView captchaVoiceChangeToImage, RelativeLayout captchaVoiceLayout,
      ImageView captchaVoiceRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.captchaBorder = captchaBorder;
    this.captchaImage = captchaImage;
    this.captchaImageChangeToVoice = captchaImageChangeToVoice;
    this.captchaImageLayout = captchaImageLayout;
    this.captchaImageRefresh = captchaImageRefresh;
    this.captchaInfo = captchaInfo;
    this.captchaUser = captchaUser;
    this.captchaUserEditor = captchaUserEditor;
    this.captchaUserResult = captchaUserResult;
    this.captchaUserResultCorrect = captchaUserResultCorrect;
    this.captchaUserResultIncorrect = captchaUserResultIncorrect;
    this.captchaVoiceChangeToImage = captchaVoiceChangeToImage;
    this.captchaVoiceLayout = captchaVoiceLayout;
    this.captchaVoiceRefresh = captchaVoiceRefresh;
  }

  /**
   * Implementations must store the value in mViewModel, or getViewModel will not return it.
   */
  public abstract void setViewModel(@Nullable CaptchaViewModel viewModel);

  @Nullable
  public CaptchaViewModel getViewModel() {
    // Null before any model has been set.
    return mViewModel;
  }

  @NonNull
  public static ViewAuthCaptchaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewAuthCaptchaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, as the one-argument inflate and bind do.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewAuthCaptchaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewAuthCaptchaBinding>inflateInternal(inflater, com.drabenia.auth.R.layout.view_auth_captcha, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ViewAuthCaptchaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the returned root view has no parent and the caller must
    // add it.
    return ViewDataBinding.<ViewAuthCaptchaBinding>inflateInternal(inflater, com.drabenia.auth.R.layout.view_auth_captcha, null, false, component);
  }

  public static ViewAuthCaptchaBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewAuthCaptchaBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the ViewDataBinding the superclass returns; the view is bound against this layout's
    // resource id.
    return (ViewAuthCaptchaBinding)bind(component, view, com.drabenia.auth.R.layout.view_auth_captcha);
  }
}
