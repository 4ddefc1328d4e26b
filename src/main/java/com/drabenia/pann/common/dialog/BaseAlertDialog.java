package com.drabenia.pann.common.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.drabenia.pann.R;
import com.drabenia.pann.common.util.Logger;

/**
 *
 * class BaseAlertDialog
 * 
 * 시스템 다이얼로그를 구현하는 베이스 클래스. ButtonClickListener  인터페이스를
 * 이용해 OnClickListener  핸들러를 대신한다.
 */
public class BaseAlertDialog implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener
{

	/**
	 * interface ButtonClickListener
	 */
	public interface ButtonClickListener {
	    /**
	     * 버튼 클릭 이벤트.
	     * 
	     * @return boolean 
	     */
		boolean onButtonClick(int which);
	}
	
	/**
	 * 키 이벤트
	 *
	 */
	public interface KeyListener {
	    /**
	     * 키 클릭 이벤트.
	     * 
	     * @return boolean 
	     */
		boolean onKey(int keyCode, KeyEvent event);
	}
	
	/** 
	 * Buttons.
	 */
	public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
	/**
	 * These mirror DialogInterface codes, so the which value from the builder can be compared to
	 * them directly.
	 */
	public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
	public static final int BUTTON_NEUTRAL = DialogInterface.BUTTON_NEUTRAL;
	
	/** The title. */
	protected String title = null;
	
	/** The positive text. */
	protected String positiveText = null;
	
	/** The negative text. */
	protected String negativeText = null;
	
	/** The neutral text. */
	protected String neutralText = null;
	
	/** The layout res id. */
	protected int layoutResId = -1;
	
	/** The container. */
	protected LinearLayout container = null;
	
	/** The custom view. */
	protected View customView = null;
	
	/** The button listener. */
	protected ButtonClickListener buttonListener = null;
	
	/** The key listener. */
	protected KeyListener keyListener = null;
	
	/** The context. */
	protected Context context;
	
	/** The dialog. */
	AlertDialog dialog = null;
	
	/**
	 * Instantiates a new base alert dialog.
	 * 
	 * @param context
	 *            the context
	 */
	public BaseAlertDialog(Context context) {
		this.context = context;
	}
	
	/**
	 * Checks if is honeycomb or later.
	 * 
	 * @return true, if is honeycomb or later
	 */
	public static boolean isHoneycombOrLater() {
		// API level 11 is Honeycomb, the first level where the themed wrapper below is used.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	/**
	 * Sets the custom view.
	 * 
	 * @param view
	 *            the new custom view
	 */
	public void setCustomView(View view) {
		customView = view;
	}
	
	/**
	 * Sets the layout res id.
	 * 
	 * @param layoutResId
	 *            the new layout res id
	 */
	public void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}
	
	/**
	 * Sets the resource id as title.
	 * 
	 * @param resId
	 *            the new title res
	 */
	public void setTitleRes(int resId) {
		this.title = context.getString(resId);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (buttonListener != null) {
			// The listener's return value is ignored.
			buttonListener.onButtonClick(which);
		}
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyListener != null) {
			return keyListener.onKey(keyCode, event);
		}
		// Returning false lets the dialog handle the key itself.
		return false;
	}

	/**
	 * Sets the button listener.
	 * 
	 * @param listener
	 *            the new button listener
	 */
	public void setButtonListener(ButtonClickListener listener) {
		buttonListener = listener;
	}
	
	/**
	 * Creates the builder.
	 * 
	 * @return the alert dialog. builder
	 */
	@SuppressLint("NewApi")
    protected AlertDialog.Builder createBuilder() {
		// On API 11 and later the builder is themed with CustomDialogStyle, and older levels use
		// the plain context.
		AlertDialog.Builder dialogBuilder;
		if (isHoneycombOrLater()) {
			dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogStyle));
		} else {
			dialogBuilder = new AlertDialog.Builder(context);
		}

		// Only non-null texts add a title or buttons. Every button routes back to this.onClick
		// with its which code.
		if (title != null) {
			dialogBuilder.setTitle(title);
		}
		
		if (positiveText != null) {
			dialogBuilder.setPositiveButton(positiveText, this);
		}
		if (negativeText != null) {
			dialogBuilder.setNegativeButton(negativeText, this);
		}
		if (neutralText != null) {
			dialogBuilder.setNeutralButton(neutralText, this);
		}
		
		// A layout resource takes priority over customView when both are set. The default of -1
		// means no layout.
		if (layoutResId > 0) {
			LayoutInflater li = LayoutInflater.from(context);
			View view = li.inflate(layoutResId, null);
			dialogBuilder.setView(view);
		} else if (customView != null) {
			dialogBuilder.setView(customView);
		}
		
		dialogBuilder.setOnKeyListener(this);
		
		return dialogBuilder;
	}
	
	/**
	 * Creates the dialog and shows it.
	 */
	public void show() {
		// A new AlertDialog is built on every call, so settings changed after show only apply on
		// the next show. The field keeps only the latest dialog, which is the one dismiss closes.
		AlertDialog.Builder builder = createBuilder();
		dialog = builder.create();
		// Touches outside the dialog do not close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Sets the key listener.
	 * 
	 * @param listener
	 *            the new key listener
	 */
	public void setKeyListener(KeyListener listener) {
		keyListener = listener;
	}

	/**
	 * Sets the button text.
	 * 
	 * @param which
	 *            the which
	 * @param text
	 *            the text
	 */
	public void setButtonText(int which, String text) {
        // Values other than the three button codes are ignored.
        if (which == BUTTON_POSITIVE) {
            positiveText = text;
        } else if (which == BUTTON_NEGATIVE) {
            negativeText = text;
        } else if (which == BUTTON_NEUTRAL) {
            neutralText = text;
        }
    }

	/**
	 * Sets the button text resource.
	 * 
	 * @param which
	 *            the which
	 * @param resId
	 *            the res id
	 */
	public void setButtonTextRes(int which, int resId) {
        if (which == BUTTON_POSITIVE) {
            positiveText = context.getString(resId);
        } else if (which == BUTTON_NEGATIVE) {
            negativeText = context.getString(resId);
        } else if (which == BUTTON_NEUTRAL) {
            neutralText = context.getString(resId);
        }
    }
	
	/**
	 * Sets the title.
	 * 
	 * @param title
	 *            the new title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Find view by id.
	 * 
	 * @param id
	 *            the id
	 * @return the view
	 */
	public View findViewById(int id) {
		return this.container != null ? this.container.findViewById(id) : dialog.findViewById(id);
	}
	
	/**
     * dismiss dialog.
     */
	public void dismiss() {
	    // Does nothing if show was never called. Exceptions from dismissing are logged, not
	    // rethrown.
	    if (dialog != null){
	        try {
	            dialog.dismiss();
	        } catch (Exception e) {
	            Logger.error(getClass().getSimpleName(), e);
	        }
	    }
	}
}
