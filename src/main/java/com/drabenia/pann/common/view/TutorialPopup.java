/*
 * Shows a hint image as a popup, with the image chosen by tutorial type and a boolean preference
 * written for that type. Each show method builds a new PopupWindow around this view and does not
 * keep it; it is outside-touchable with a background set, so a touch outside closes it.
 */
package com.drabenia.pann.common.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.drabenia.pann.R;
import com.drabenia.pann.common.PreferenceUtil;

public class TutorialPopup extends RelativeLayout {
	/**
	 * Types 0, 1 and 3 are handled by setTutorialType; TYPE_OTHER and any other value change
	 * neither the background nor a preference.
	 */
	public static final int TYPE_LOAD = 0;
	public static final int TYPE_EDIT_ORDER = 1;
	public static final int TYPE_MY_TALK = 3;
	public static final int TYPE_OTHER = 4;
	/**
	 * Preference keys written by setTutorialType, one per handled type.
	 */
	public static final String PREF_LOAD_SHOWN = "tutorial_load_show";
	public static final String PREF_EDIT_ORDER_SHOWN = "tutorial_edit_content_order_show";
	public static final String PREF_MY_TALK_SHOWN = "tutorial_load_my_talk_show";
	private Context context = null;

	public TutorialPopup(Context context) {
		super(context);
		this.context = context;
		inflateLayout();
	}
	
	public void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.tutorial_popup_layout, this, false);
		addView(layout);
	}
	
	/**
	 * Sets the background to the type's hint image and stores false under that type's preference
	 * key.
	 */
	public void setTutorialType(int type) {
		PreferenceUtil pref = PreferenceUtil.getInstance();
		switch (type) {
			case TYPE_LOAD:
				setBackgroundResource(R.drawable.hint_1);
				pref.putBoolean(context, PREF_LOAD_SHOWN, false);
				break;
			case TYPE_EDIT_ORDER:
				setBackgroundResource(R.drawable.hint_2);
				pref.putBoolean(context, PREF_EDIT_ORDER_SHOWN, false);
				break;
			case TYPE_MY_TALK:
				setBackgroundResource(R.drawable.hint_4);
				pref.putBoolean(context, PREF_MY_TALK_SHOWN, false);
				break;
		}
	}
	
	/**
	 * Positions the popup relative to the parent's window using gravity and the x, y offsets.
	 */
	public void showPopupAt(View parent, int gravity, int x, int y) {
		PopupWindow popup = new PopupWindow(this, 
		                                        RelativeLayout.LayoutParams.WRAP_CONTENT, 
		                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		
		// 하드웨어 키가 없는 기기에서는 y 오프셋을 두 배로 준다.
		if (hasBackKey || hasMenuKey) {
			popup.showAtLocation(parent, gravity, x, y);
		} else {
			// Example: y of 50 becomes 100 on a device with neither a back key nor a permanent
			// menu key.
			popup.showAtLocation(parent, gravity, x, y * 2);
		}
	}
	
	public void showDropDownAt(View anchor, int x, int y) {
		PopupWindow popup = new PopupWindow(this, 
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		// Offsets are measured from the anchor's bottom-left corner.
		popup.showAsDropDown(anchor, x, y);
	}
	
	public void showDropDown(View anchor) {
		PopupWindow popup = new PopupWindow(this, 
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		// Drops down from the anchor with no offset.
		popup.showAsDropDown(anchor);
	}
}
