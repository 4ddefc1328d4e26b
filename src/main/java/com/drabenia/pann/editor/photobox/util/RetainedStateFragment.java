/*
 * A headless fragment that survives configuration changes and holds one arbitrary object for its
 * host.
 */
package com.drabenia.pann.editor.photobox.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class RetainedStateFragment extends Fragment {
	private static final String TAG = "RetainFragment";

	// data object we want to retain
	private Object retainedObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// retain this fragment
		setRetainInstance(true);
	}

	/**
	 * Finds the fragment by TAG and adds one if it is missing. commit runs later, so a lookup
	 * before it executes will not yet find the new fragment.
	 */
	public static RetainedStateFragment getOrCreate(FragmentManager fm) {
		RetainedStateFragment fragment = (RetainedStateFragment) fm.findFragmentByTag(RetainedStateFragment.TAG);

		if(fragment == null) {
			fragment = new RetainedStateFragment();
			fm.beginTransaction().add(fragment, RetainedStateFragment.TAG).commit();
		}

		return fragment;
	}

	public void setRetainedObject(Object object) {
		this.retainedObject = object;
	}

	public Object getRetainedObject() {
		return this.retainedObject;
	}
}
