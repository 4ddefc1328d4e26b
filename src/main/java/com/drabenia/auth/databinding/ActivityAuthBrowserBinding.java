/*
 * Exposes the refresh layout and WebView of the activity_auth_browser layout, plus a bindable
 * BrowserViewModel reference, to the screen that shows it. The static inflate and bind overloads
 * end in ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout id. The ones
 * without a component argument pass DataBindingUtil's default component. The concrete subclass
 * supplies setViewModel and decides how a new view model reaches the views.
 */
package com.drabenia.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.Bindable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drabenia.auth.R;
import com.drabenia.auth.presentation.viewmodel.BrowserViewModel;

public abstract class ActivityAuthBrowserBinding extends ViewDataBinding {

    /**
     * Read back through getViewModel; it stays null until a subclass's setViewModel stores a
     * value.
     */
    @Bindable
    protected BrowserViewModel mViewModel;
    @NonNull
    public final SwipeRefreshLayout refresh;
    @NonNull
    public final WebView webview;

    /**
     * The view references are final, so the refresh and webview handed in here are the ones
     * callers see for the life of the binding.
     */
    protected ActivityAuthBrowserBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                         SwipeRefreshLayout refresh, WebView webview) {
        super(_bindingComponent, _root, _localFieldCount);
        this.refresh = refresh;
        this.webview = webview;
    }

    public abstract void setViewModel(@Nullable BrowserViewModel viewModel);

    @Nullable
    public BrowserViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityAuthBrowserBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup root,
                                                     boolean attachToRoot) {
        // Same as the four-argument form with the default component; attachToRoot only has an
        // effect when root is non-null.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAuthBrowserBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup root,
                                                     boolean attachToRoot,
                                                     @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_auth_browser,
                root, attachToRoot, component);
    }

    public static ActivityAuthBrowserBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityAuthBrowserBinding bind(@NonNull View view,
                                                  @Nullable Object component) {
        // The cast holds only when view is the root of an activity_auth_browser layout.
        return (ActivityAuthBrowserBinding) ViewDataBinding.bind(component, view, R.layout.activity_auth_browser);
    }

    @NonNull
    public static ActivityAuthBrowserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAuthBrowserBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add getRoot() to a
        // container or set it as content itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_auth_browser,
                null, false, component);
    }
}
