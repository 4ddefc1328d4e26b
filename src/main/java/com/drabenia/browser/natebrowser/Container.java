/*
 * Relative layout that shows each touch event to a single TouchListener before its children see
 * it, and lets the listener consume down, move and up actions. dispatchTouchEvent first reports
 * every event through onTouchObserved, then calls the hook for that action. A true result stops
 * the event there; otherwise normal dispatch to the children goes on.
 */
package com.drabenia.browser.natebrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class Container extends RelativeLayout {
	private TouchListener touchListener = null;
	
	public Container(Context context) {
		super(context);
		initView(context);
	}
	
	public Container(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public Container(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		
	}
	
	private boolean dispatchDown(MotionEvent event) {
		if(touchListener != null) {
			return touchListener.onTouchDown(event);
		}
		return false;
	}
	
	private boolean dispatchMove(MotionEvent event) {
		if(touchListener != null) {
			return touchListener.onTouchMove(event);
		}
		return false;
	}
	
	private boolean dispatchUp(MotionEvent event) {
		if(touchListener != null) {
			return touchListener.onTouchUp(event);
		}
		return false;
	}
	
	private void notifyTouch(MotionEvent event) {
		if(touchListener != null) {
			touchListener.onTouchObserved(event);
		}
	}
	
	public void onReset() {
		
	}
	
	/**
	 * Only one listener is held. Setting another replaces it, and null switches every hook off.
	 */
	public void setContainerListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		notifyTouch(event);
		// NOTE: filter touch event.
		boolean r = false;

		// getAction keeps the pointer index bits, so secondary-pointer actions, like cancel, match
		// no case and go on to the children without a hook.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			r = dispatchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			r = dispatchMove(event);
			break;
		case MotionEvent.ACTION_UP:
			r = dispatchUp(event);
			break;
		default:
			r = false;
			break;
		}

		// Returning true here skips super, so children such as a web view never see the consumed
		// event.
		if(r) {
			return true;
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * The three action hooks return true to consume an event; onTouchObserved only watches.
	 */
	public interface TouchListener {
		boolean onTouchDown(MotionEvent event);
		boolean onTouchMove(MotionEvent event);
		boolean onTouchUp(MotionEvent event);
		void onTouchObserved(MotionEvent event);
	}
}
