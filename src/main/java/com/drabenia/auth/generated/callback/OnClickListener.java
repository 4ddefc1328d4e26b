/*
 * Forwards view clicks to a shared Listener together with the source id fixed at construction, so
 * one listener can handle clicks from many bound views.
 */
package com.drabenia.auth.generated.callback;

import android.view.View;

public final class OnClickListener implements View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int id) {
        mListener = listener;
        mSourceId = id;
    }

    @Override
    public void onClick(View view) {
        this.mListener._internalCallbackOnClick(mSourceId, view);
    }
    public interface Listener {
        void _internalCallbackOnClick(int id, View view);
    }
}
