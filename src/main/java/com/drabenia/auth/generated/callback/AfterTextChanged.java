/*
 * Adapts the data binding after-text-changed callback to one shared Listener, tagging each call
 * with the source id fixed at construction so that a single listener can tell which bound field
 * changed.
 */
package com.drabenia.auth.generated.callback;

import android.text.Editable;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class AfterTextChanged implements TextViewBindingAdapter.AfterTextChanged {
    final Listener mListener;
    final int mSourceId;

    public AfterTextChanged(Listener listener, int id) {
        mListener = listener;
        mSourceId = id;
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.mListener._internalCallbackAfterTextChanged(this.mSourceId, s);
    }
    public interface Listener {
        void _internalCallbackAfterTextChanged(int id, Editable editable);
    }
}
