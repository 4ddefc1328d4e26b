/*
 * Data binding implementation driven by a dirty-flag bitmask. Setters and LiveData changes set
 * bits and request a rebind. executeBindings then reads and clears the mask under the lock and
 * updates only the views whose bits are set. Bit 0x8 marks the full pass after invalidateAll,
 * which is also the pass that installs the listeners. Clicks and text edits come back through the
 * two _internalCallback methods, carrying the source id each callback was given.
 */
package com.drabenia.auth.databinding;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.drabenia.auth.BR;
import com.drabenia.auth.R;
import com.drabenia.auth.generated.callback.AfterTextChanged;
import com.drabenia.auth.generated.callback.OnClickListener;
import com.drabenia.auth.presentation.viewmodel.CaptchaViewModel;

/**
 * Binds the captcha view to CaptchaViewModel: the image or voice layout follows mode, the result
 * rows follow invalidKey, the answer field is two-way with editor, and the four buttons switch mode
 * or refresh.
 */
public class ViewAuthCaptchaBindingImpl extends ViewAuthCaptchaBinding
        implements OnClickListener.Listener, AfterTextChanged.Listener {

    /**
     * There are no included layouts, so mapBindings resolves every view from this layout alone.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root; every other view is found by its id.
        sViewsWithIds = new SparseIntArray();
        // The slot numbers must match the order of the superclass constructor's view arguments,
        // which read bindings[1] to bindings[14]. For example, captcha_user_editor in slot 8
        // becomes the EditText argument.
        sViewsWithIds.put(R.id.captcha_border, 1);
        sViewsWithIds.put(R.id.captcha_image, 2);
        sViewsWithIds.put(R.id.captcha_image_change_to_voice, 3);
        sViewsWithIds.put(R.id.captcha_image_layout, 4);
        sViewsWithIds.put(R.id.captcha_image_refresh, 5);
        sViewsWithIds.put(R.id.captcha_info, 6);
        sViewsWithIds.put(R.id.captcha_user, 7);
        sViewsWithIds.put(R.id.captcha_user_editor, 8);
        sViewsWithIds.put(R.id.captcha_user_result, 9);
        sViewsWithIds.put(R.id.captcha_user_result_correct, 10);
        sViewsWithIds.put(R.id.captcha_user_result_incorrect, 11);
        sViewsWithIds.put(R.id.captcha_voice_change_to_image, 12);
        sViewsWithIds.put(R.id.captcha_voice_layout, 13);
        sViewsWithIds.put(R.id.captcha_voice_refresh, 14);
    }

    // Writes each edit of the answer field back into the view model's editor value
    private androidx.databinding.InverseBindingListener captchaUserEditorandroidTextAttrChanged =
            new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // The model is read once into a local, so the null check and the call use the same
            // instance.
            CaptchaViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setEditor(TextViewBindingAdapter.getTextString(captchaUserEditor));
            }
        }
    };

    @NonNull
    private final View mboundView0;
    @NonNull
    private final View.OnClickListener mCallback1;
    @NonNull
    private final View.OnClickListener mCallback2;
    @NonNull
    private final View.OnClickListener mCallback3;
    @NonNull
    private final View.OnClickListener mCallback4;
    @NonNull
    private final TextViewBindingAdapter.AfterTextChanged mCallback5;

    public ViewAuthCaptchaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the total view count: the root in slot 0 plus the 14 id slots above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private ViewAuthCaptchaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2: field 0 is mode, field 1 is invalidKey.
        super(bindingComponent, root, 2, (View) bindings[1], (ImageView) bindings[2],
                (ImageView) bindings[3], (RelativeLayout) bindings[4], (ImageView) bindings[5],
                (RelativeLayout) bindings[6], (RelativeLayout) bindings[7], (EditText) bindings[8],
                (RelativeLayout) bindings[9], (LinearLayout) bindings[10], (LinearLayout) bindings[11],
                (ImageView) bindings[12], (RelativeLayout) bindings[13], (ImageView) bindings[14]);
        // The root's layout tag is cleared, and setRootTag then stores this binding on the root so
        // it can be looked up from the view.
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Each callback carries a source id that _internalCallbackOnClick switches on: 1 is
        // image-to-voice, 2 is image refresh, 3 is voice-to-image and 4 is voice refresh. 5 is the
        // text watcher.
        this.mCallback1 = new OnClickListener(this, 1);
        this.mCallback2 = new OnClickListener(this, 2);
        this.mCallback3 = new OnClickListener(this, 3);
        this.mCallback4 = new OnClickListener(this, 4);
        this.mCallback5 = new AfterTextChanged(this, 5);
        // The first rebind therefore runs a full pass that binds everything and wires the
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x8 alone still selects every block, because each mask tested in executeBindings
            // (0xD, 0xE, 0xC, 0x8) includes bit 0x8.
            mDirtyFlags = 0x8L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only viewModel is a variable here; any other id leaves the binding unchanged and returns
        // false.
        if (BR.viewModel == variableId) {
            setViewModel((CaptchaViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable CaptchaViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 makes the next pass re-read mode and invalidKey from the new model and reset
            // the editor text, since 0xD, 0xE and 0xC all contain 0x4.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a whole-value change (BR._all) marks a field; any other property id is ignored.
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            // 0x1: mode changed; 0x2: invalidKey changed.
            mDirtyFlags |= localFieldId == 0 ? 0x1L : 0x2L;
        }
        // Returning true tells the base class to schedule a rebind.
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The mask is copied and cleared under the lock, so a change that arrives during this
            // pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CaptchaViewModel viewModel = mViewModel;
        MutableLiveData<Integer> mode = null;
        MutableLiveData<Boolean> invalidKey = null;
        if (viewModel != null) {
            mode = viewModel.getMode();
            invalidKey = viewModel.getInvalidKey();
        }
        // 0xD is 0x1 | 0x4 | 0x8, so a change to invalidKey alone (0x2) skips this block.
        if ((dirtyFlags & 0xDL) != 0) {
            // Moves the observer onto the current mode LiveData, off the old one if the model
            // changed.
            updateLiveDataRegistration(0, mode);
            // safeUnbox turns a null mode into 0; any value other than LAYOUT_MODE_VOICE shows the
            // image layout and hides the voice one.
            int modeValue = ViewDataBinding.safeUnbox(mode != null ? mode.getValue() : null);
            this.captchaImageLayout.setVisibility(modeValue == CaptchaViewModel.LAYOUT_MODE_VOICE ? View.GONE : View.VISIBLE);
            this.captchaVoiceLayout.setVisibility(modeValue == CaptchaViewModel.LAYOUT_MODE_VOICE ? View.VISIBLE : View.GONE);
        }
        // 0xE is 0x2 | 0x4 | 0x8.
        if ((dirtyFlags & 0xEL) != 0) {
            updateLiveDataRegistration(1, invalidKey);
            // Null hides both result rows; true shows only the correct row, and false shows only
            // the incorrect row.
            Boolean valid = invalidKey != null ? invalidKey.getValue() : null;
            this.captchaUserResultCorrect.setVisibility(Boolean.TRUE.equals(valid) ? View.VISIBLE : View.GONE);
            this.captchaUserResultIncorrect.setVisibility(Boolean.FALSE.equals(valid) ? View.VISIBLE : View.GONE);
        }
        // 0xC means the model was set or a full pass is running, so a change to mode or invalidKey
        // alone never overwrites the text being typed. With no model, the field keeps its text.
        if ((dirtyFlags & 0xCL) != 0 && viewModel != null) {
            // The adapter leaves the field alone when its text already matches, so the two-way
            // round trip does not loop.
            TextViewBindingAdapter.setText(this.captchaUserEditor, viewModel.getEditor());
        }
        // Listeners are wired only once, on the pass after invalidateAll.
        if ((dirtyFlags & 0x8L) != 0) {
            this.captchaImageChangeToVoice.setOnClickListener(mCallback1);
            this.captchaImageRefresh.setOnClickListener(mCallback2);
            this.captchaVoiceChangeToImage.setOnClickListener(mCallback3);
            this.captchaVoiceRefresh.setOnClickListener(mCallback4);
            // One watcher serves both the after-text callback (mCallback5, which calls
            // onTextChange) and the inverse listener that copies the text into editor; the nulls
            // skip the before and on-change hooks.
            TextViewBindingAdapter.setTextWatcher(this.captchaUserEditor, null, null, mCallback5,
                    captchaUserEditorandroidTextAttrChanged);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        CaptchaViewModel viewModel = mViewModel;
        // With no model, clicks do nothing.
        if (viewModel == null) {
            return;
        }
        switch (sourceId) {
            case 1:
                viewModel.onChangeToVoice();
                break;
            case 3:
                viewModel.onChangeToImage();
                break;
            // Sources 2 and 4, the two refresh buttons, land here, as would any other id.
            default:
                viewModel.onRefresh();
                break;
        }
    }

    @Override
    public final void _internalCallbackAfterTextChanged(int sourceId, Editable callbackArg) {
        CaptchaViewModel viewModel = mViewModel;
        if (viewModel != null) {
            // By the time this runs, the adapter's watcher has already stored the new text in
            // editor from onTextChanged.
            viewModel.onTextChange();
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.mode
        flag 1 (0x2L): viewModel.invalidKey
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
