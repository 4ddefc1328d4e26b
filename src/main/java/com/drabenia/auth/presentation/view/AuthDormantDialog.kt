/*
 * Wraps a title-less, non-cancelable Dialog whose data-bound layout is driven by an
 * AuthDormantViewModel scoped to the host activity. The view model's close LiveData is observed
 * with the activity as lifecycle owner; when it emits true, the dialog is dismissed and then
 * onClose is called on the optional callback. The constructor does all the setup, so show can be
 * called right after it.
 */
package com.drabenia.auth.presentation.view

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.Window
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.drabenia.auth.R
import com.drabenia.auth.databinding.DialogAuthDormantBinding
import com.drabenia.auth.presentation.viewmodel.AuthDormantViewModel

class AuthDormantDialog (
    private val activity: Activity,
    private val callback: AuthDormantCallback? = null
) {
    private val dialog = Dialog(activity)
    private val viewModel: AuthDormantViewModel by lazy {
        // Both this cast and the LifecycleOwner cast in init require the activity to implement
        // these interfaces; otherwise construction throws ClassCastException.
        ViewModelProvider(activity as ViewModelStoreOwner, ViewModelProvider.NewInstanceFactory()).get(AuthDormantViewModel::class.java)
    }

    interface AuthDormantCallback {
        fun onClose()
    }

    init {
        val binding: DialogAuthDormantBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.dialog_auth_dormant, null, false)
        binding.viewModel = viewModel
        viewModel.close.observe(activity as LifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                if(b == true) {
                    dialog.dismiss()
                    callback?.onClose()
                }
            }
        })
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.setCancelable(false)
    }

    fun show() {
        dialog.show()
    }}
