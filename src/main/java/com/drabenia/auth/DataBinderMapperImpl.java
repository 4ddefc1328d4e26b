/*
 * Maps the six layouts of this module to their data-binding classes, so binding code can find the
 * right binding for a layout resource id or a view tag. getDataBinder turns a resource id into a
 * small local code through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag, then builds the
 * matching binding. getLayoutId maps a tag string back to a resource id. convertBrIdToString maps
 * binding variable ids to names. All lookup tables are static and are filled in static
 * initializers, so they are ready before any method runs.
 */
package com.drabenia.auth;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.drabenia.auth.databinding.ActivityAuthBrowserBindingImpl;
import com.drabenia.auth.databinding.ActivityAuthLoginBindingImpl;
import com.drabenia.auth.databinding.DialogAuthCustomButtonLayoutBindingImpl;
import com.drabenia.auth.databinding.DialogAuthCustomSingleButtonLayoutBindingImpl;
import com.drabenia.auth.databinding.DialogAuthDormantBindingImpl;
import com.drabenia.auth.databinding.ViewAuthCaptchaBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local codes run from 1 to 6, never 0, because SparseIntArray.get returns 0 for a missing
   * key; the "> 0" tests in both getDataBinder methods rely on 0 meaning "not a layout of this
   * module".
   */
  private static final int LAYOUT_ACTIVITYAUTHBROWSER = 1;

  private static final int LAYOUT_ACTIVITYAUTHLOGIN = 2;

  private static final int LAYOUT_DIALOGAUTHCUSTOMBUTTONLAYOUT = 3;

  private static final int LAYOUT_DIALOGAUTHCUSTOMSINGLEBUTTONLAYOUT = 4;

  private static final int LAYOUT_DIALOGAUTHDORMANT = 5;

  private static final int LAYOUT_VIEWAUTHCAPTCHA = 6;

  /**
   * Keyed by R.layout resource id and valued by the local codes above; its capacity of 6 matches
   * the six layouts.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_auth_browser, LAYOUT_ACTIVITYAUTHBROWSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_auth_login, LAYOUT_ACTIVITYAUTHLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_auth_custom_button_layout, LAYOUT_DIALOGAUTHCUSTOMBUTTONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_auth_custom_single_button_layout, LAYOUT_DIALOGAUTHCUSTOMSINGLEBUTTONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_auth_dormant, LAYOUT_DIALOGAUTHDORMANT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_auth_captcha, LAYOUT_VIEWAUTHCAPTCHA);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for its single entry, the mapper of the androidx base adapters library.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.view_auth_captcha gives 6 and selects the captcha case, while a
    // resource id from another module gives 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag names the layout file and variant, so a view with no tag cannot be checked and
      // raises an exception.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAUTHBROWSER: {
          // The tag must be exactly "layout/<name>_0". If a view carries any other tag, the method
          // throws IllegalArgumentException instead of returning null, so a wrong view is never
          // bound silently.
          if("layout/activity_auth_browser_0".equals(tag)) {
            return new ActivityAuthBrowserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_auth_browser is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAUTHLOGIN: {
          if("layout/activity_auth_login_0".equals(tag)) {
            return new ActivityAuthLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_auth_login is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAUTHCUSTOMBUTTONLAYOUT: {
          if("layout/dialog_auth_custom_button_layout_0".equals(tag)) {
            return new DialogAuthCustomButtonLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_auth_custom_button_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAUTHCUSTOMSINGLEBUTTONLAYOUT: {
          if("layout/dialog_auth_custom_single_button_layout_0".equals(tag)) {
            return new DialogAuthCustomSingleButtonLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_auth_custom_single_button_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAUTHDORMANT: {
          if("layout/dialog_auth_dormant_0".equals(tag)) {
            return new DialogAuthDormantBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_auth_dormant is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAUTHCAPTCHA: {
          if("layout/view_auth_captcha_0".equals(tag)) {
            return new ViewAuthCaptchaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_auth_captcha is invalid. Received: " + tag);
        }
      }
    }
    // A null result means this mapper has no binding for the given resource id.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, since a missing HashMap key yields a null
    // Integer, which is also turned into 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This overload takes an array of root views. A null or empty array gives null before any
    // lookup is done.
    if(views == null || views.length == 0) {
      return null;
    }
    // Throws if a layout of this module has a first view with no tag. No case builds a binding
    // here, so every input that does not throw returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 to 2 map to names; SparseArray.get gives null for any other id.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Its ids and names match the constants in BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "captchaViewModel");
      sKeys.put(2, "viewModel");
    }
  }

  /**
   * The reverse of the tag check in getDataBinder: it maps each expected tag string to its
   * R.layout id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_auth_browser_0", R.layout.activity_auth_browser);
      sKeys.put("layout/activity_auth_login_0", R.layout.activity_auth_login);
      sKeys.put("layout/dialog_auth_custom_button_layout_0", R.layout.dialog_auth_custom_button_layout);
      sKeys.put("layout/dialog_auth_custom_single_button_layout_0", R.layout.dialog_auth_custom_single_button_layout);
      sKeys.put("layout/dialog_auth_dormant_0", R.layout.dialog_auth_dormant);
      sKeys.put("layout/view_auth_captcha_0", R.layout.view_auth_captcha);
    }
  }
}
