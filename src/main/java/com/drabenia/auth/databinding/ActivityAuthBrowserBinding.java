package com.drabenia.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.g0;
import androidx.annotation.h0;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.c_2;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drabenia.auth.R;
import com.drabenia.auth.presentation.viewmodel.BrowserViewModel;

/**
 * Abstract binding for activity_auth_browser. It holds the refresh and webview views and the
 * BrowserViewModel variable. The concrete subclass does the binding work.
 */
public abstract class ActivityAuthBrowserBinding extends ViewDataBinding {

    @c_2
    protected BrowserViewModel mViewModel;
    @g0
    public final SwipeRefreshLayout refresh;
    @g0
    public final WebView webview;

    /**
     * _localFieldCount goes straight to ViewDataBinding. The concrete subclass passes 0 because it
     * observes no fields.
     */
    protected ActivityAuthBrowserBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                         SwipeRefreshLayout refresh, WebView webview) {
        super(_bindingComponent, _root, _localFieldCount);
        this.refresh = refresh;
        this.webview = webview;
    }

    public abstract void setViewModel(@h0 BrowserViewModel viewModel);

    @h0
    public BrowserViewModel getViewModel() {
        return mViewModel;
    }

    @g0
    public static ActivityAuthBrowserBinding inflate(@g0 LayoutInflater inflater,
                                                     @h0 ViewGroup root,
                                                     boolean attachToRoot) {
        // Delegates to the four-argument overload, using the value of m.a() as the component.
        return inflate(inflater, root, attachToRoot, androidx.databinding.m.a());
    }

    @g0
    @Deprecated
    public static ActivityAuthBrowserBinding inflate(@g0 LayoutInflater inflater,
                                                     @h0 ViewGroup root,
                                                     boolean attachToRoot,
                                                     @h0 Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_auth_browser,
                root, attachToRoot, component);
    }

    /**
     * The view must already be inflated from activity_auth_browser, because that layout id is what
     * selects this binding.
     */
    public static ActivityAuthBrowserBinding bind(@g0 View view) {
        return bind(view, androidx.databinding.m.a());
    }

    @Deprecated
    public static ActivityAuthBrowserBinding bind(@g0 View view,
                                                  @h0 Object component) {
        return ViewDataBinding.bind(component, view, R.layout.activity_auth_browser);
    }

    @g0
    public static ActivityAuthBrowserBinding inflate(@g0 LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.m.a());
    }

    @g0
    @Deprecated
    public static ActivityAuthBrowserBinding inflate(@g0 LayoutInflater inflater,
                                                     @h0 Object component) {
        // Passes a null parent and attachToRoot false, so the caller must attach the returned root
        // itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_auth_browser,
                null, false, component);
    }
}
