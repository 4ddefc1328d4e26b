/*
 * Concrete binding for the browser layout. The static id table sends the refresh and webview views
 * to slots 1 and 2 of the array mapBindings fills, and slot 0 holds the root ConstraintLayout. The
 * private constructor hands those slots to the parent. It observes no fields and evaluates no
 * expressions, so a rebind only clears the dirty flags.
 */
package com.drabenia.auth.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drabenia.auth.BR;
import com.drabenia.auth.R;
import com.drabenia.auth.presentation.viewmodel.BrowserViewModel;

public class ActivityAuthBrowserBindingImpl extends ActivityAuthBrowserBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // These slot numbers must match the casts of bindings[1] and bindings[2] in the private
        // constructor; a mismatch fails with a ClassCastException at construction.
        sViewsWithIds.put(R.id.refresh, 1);
        sViewsWithIds.put(R.id.webview, 2);
    }

    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityAuthBrowserBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ActivityAuthBrowserBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
                                           Object[] bindings) {
        // No local fields are registered, which is why onFieldChange can always answer false.
        super(bindingComponent, root, 0, (SwipeRefreshLayout) bindings[1],
                (WebView) bindings[2]);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any non-zero value keeps hasPendingBindings true until executeBindings resets the
            // flags to 0.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((BrowserViewModel) variable);
        } else {
            // Returns false for any other id, so the caller can tell the variable is not part of
            // this layout.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable BrowserViewModel ViewModel) {
        // Stores the reference only: no dirty bit is set and no rebind is requested here.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
