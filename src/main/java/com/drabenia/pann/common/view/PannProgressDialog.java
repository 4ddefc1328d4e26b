/*
 * Shows a transparent-styled dialog holding the progress layout. Its static helpers create, show
 * and dismiss it while catching and logging any exception, so callers get null from a failed show
 * instead of a crash.
 */
package com.drabenia.pann.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.drabenia.pann.R;
import com.drabenia.pann.common.util.Logger;

public class PannProgressDialog extends Dialog {

	private final static String TAG = PannProgressDialog.class.getSimpleName();

	public PannProgressDialog(Context context) {
		super(context, R.style.TransparentDialog);
	}

	/**
	 * Progress 를 보여서 사용자에게 로딩중임을 알린다.
	 * @return 표시된 다이얼로그, 실패 시 null
	 */	
	public static PannProgressDialog showProgress(Context context) {
		// Cancelable with no cancel listener; the message argument is passed as null.
		return createAndShow(context, null, true, null);
	}

	/**
	 * Touching outside never cancels; the back key cancels only when cancelable is true. Any
	 * exception from building or showing logs and returns null.
	 */
	public static PannProgressDialog createAndShow(Context context, String message, boolean cancelable, OnCancelListener cancelListener) {
		PannProgressDialog dlg = null;
		try {
			dlg = new PannProgressDialog(context);
			dlg.setCanceledOnTouchOutside(false);
			dlg.setCancelable(cancelable);
			dlg.setOnCancelListener(cancelListener);
			dlg.show();
		} catch (Exception e) {
			Logger.error(TAG, e);
			return null;
		}
		return dlg;
	}	
	
	/**
	 * dismissDialog()를 사용하면, activity의 lifecycle에 안전함.
	 */	
	public static void dismissDialog(Dialog dlg) {
		try {
			// A null or already hidden dialog is left alone.
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}
	
	/**
	 * Swallows and logs failures, so dismissing never throws to the caller.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is set when the dialog is first shown.
		setContentView(R.layout.pann_progress);
	}
	
}
