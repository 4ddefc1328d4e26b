package com.drabenia.pann.common.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.drabenia.pann.R;

/**
 *
 * class MessageAlertDialog
 * 
 * 메시지를 출력하는 기본적인 다이얼로그.
 */
public class MessageAlertDialog extends BaseAlertDialog
{
	/** The message. */
	protected String message = null;
	
	/**
	 * Instantiates a new message alert dialog.
	 * 
	 * @param context
	 *            the context
	 */
	public MessageAlertDialog(Context context) {
		super(context);
		// This layout takes priority over setCustomView in the base builder unless it is reset to
		// a value of 0 or less.
		super.setLayoutResId(R.layout.popup_simple_alert_text);
	}
	
	/**
	 * Sets the message.
	 * 
	 * @param message
	 *            the message
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Sets the message res.
	 * 
	 * @param resId
	 *            the message resource id
	 */
	public void setMessageRes(int resId) {
		this.message = context.getResources().getString(resId);
	}
	
	/**
	 * Sets the message format res.
	 * @param resId
	 *            the message resource id
	 * @param str
	 *            the message included string  
	 */
	public void setMessageFormat(int resId, String str) {
		if (str != null) {
			// str fills the format arguments of the resource string. With null, the raw resource
			// text is used.
			this.message = context.getResources().getString(resId, str);
		} else {
			this.message = context.getResources().getString(resId);
		}
	}
	
	@Override
	protected AlertDialog.Builder createBuilder() {
		AlertDialog.Builder builder = super.createBuilder();
		// The message is applied after the base builder so it goes alongside the inflated layout.
		builder.setMessage(this.message);
		return builder;
	}
}
