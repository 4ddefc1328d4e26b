/*
 * Connects the dormant dialog's image to the view model. One click listener, created in the
 * constructor with callback id 1, is attached to the ImageView during executeBindings. It forwards
 * clicks to _internalCallbackOnClick, which calls onClick on whatever view model is current at
 * click time. Two dirty bits exist: 0x2, set by invalidateAll, drives attaching the listener; 0x1,
 * set by setViewModel, only schedules a rebind, because the listener reads mViewModel lazily.
 */
package com.drabenia.auth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drabenia.auth.BR;

public class DialogAuthDormantBindingImpl extends DialogAuthDormantBinding implements com.drabenia.auth.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id table, mapBindings fills only the two slots the constructor reads: the root
        // at 0 and the ImageView at 1.
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;

    public DialogAuthDormantBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private DialogAuthDormantBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Created once and reused; executeBindings attaches it, and it passes sourceId 1 back on
        // each click.
        mCallback6 = new com.drabenia.auth.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Resets the flags to 0x2 alone, so the next executeBindings reattaches the
                // listener; the initial all-ones value is overwritten here by the constructor's
                // call.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            // Any other variableId returns false, so callers can tell the variable is not part of
            // this layout.
            setViewModel((com.drabenia.auth.presentation.viewmodel.AuthDormantViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.drabenia.auth.presentation.viewmodel.AuthDormantViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Sets 0x1 without touching 0x2: flags 0 become 1, and executeBindings then clears
            // them without reattaching the listener. Reattaching is not needed because clicks read
            // mViewModel when they occur.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallback6);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        boolean viewModelNull82 = false;
        com.drabenia.auth.presentation.viewmodel.AuthDormantViewModel viewModel = mViewModel;
        // viewModel != null
        viewModelNull82 = (viewModel) != (null);
        // A click while no view model is set is dropped; sourceId is ignored because only one
        // callback exists.
        if (viewModelNull82) {

            viewModel.onClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
