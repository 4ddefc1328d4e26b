/*
 * Tracks whether the soft keyboard is up by comparing this layout's bottom edge with the visible
 * window height each time its layout changes. Only transitions are reported, and the listener call
 * is posted to the main thread. The context passed in must be an Activity, since onLayout casts it
 * to reach the window.
 */
package com.drabenia.pann.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CommonWriteRelativeLayout extends RelativeLayout {
	private Context context = null;
	/**
	 * Starts false, so nothing is reported until the keyboard is first seen.
	 */
	private boolean keyboardShown = false;
	private KeyboardShownListener keyboardListener = null;
	private Handler handler = null;
	
	public interface KeyboardShownListener {
		void onKeyboardShown(boolean keyboardShown);
	}
	
	public CommonWriteRelativeLayout(Context context) {
		super(context, null);
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
	}

	public CommonWriteRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		keyboardShown = false;
		handler = new Handler(Looper.getMainLooper());
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			View view = ((Activity)context).getWindow().getDecorView();
			Rect visibleFrame = new Rect();
			view.getWindowVisibleDisplayFrame(visibleFrame);
			// Example: decor bottom 1920 and visible top 72 give 1848; a layout bottom of 1000 is
			// below that, so the keyboard counts as shown.
			int totalHeight = view.getBottom() - visibleFrame.top;
			// 레이아웃 하단이 보이는 화면 높이보다 작으면 키보드가 올라온 것으로 본다.
			boolean keyboardExpected = (b < totalHeight) ? true : false;
			if (keyboardShown != keyboardExpected) {
				keyboardShown = keyboardExpected;
				if (keyboardListener != null) {
					// The value is captured now so the posted callback reports this transition
					// even if the state changes again before it runs.
					final boolean b2 = keyboardShown;
					handler.post(new Runnable() {
						@Override
						public void run() {
							keyboardListener.onKeyboardShown(b2);							
						}
					});
				}
			}
		}
		// Runs on every layout pass, changed or not, so children are always laid out.
		super.onLayout(changed, l, t, r, b);
	}
	
	public void setOnKeyboardShownListener(KeyboardShownListener listener) {
		this.keyboardListener = listener;
	}
}
