/*
 * Gives the screen a custom action bar by inflating a layout into this view, then lets callers
 * choose which left and right controls are shown and clickable. Click handlers are attached only
 * by setLeftButton, setRightButton and setCompleteState, so a button does nothing until one of
 * them arms it. Every click goes through onClick, which maps the view id to an action constant and
 * passes it to the one registered listener; clicks are ignored while no listener is set. The
 * search button's checked state lives as a Boolean tag on the button itself, read by isChecked and
 * flipped by toggleChecked.
 */
package com.drabenia.pann.common.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenia.pann.R;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.util.StatClick;

public class ActionBar2 extends RelativeLayout implements View.OnClickListener {
	/**
	 * ACTION_NONE, MODE_HIDE and MODE_COMPLETE are the mode values read by setLeftButton and
	 * setRightButton; onClick never sends any of them to the listener.
	 */
	public static final int ACTION_NONE = 0;
	public static final int MODE_HIDE = 1;
	public static final int MODE_COMPLETE = 2;
	
	/**
	 * Values 3 to 8 are what onClick passes to OnButtonClickListener, one for each button id.
	 */
	public static final int ACTION_LOGO = 3;
	public static final int ACTION_HOME = 4;
	public static final int ACTION_WRITE = 5;
	public static final int ACTION_COMPLETE = 6;
	public static final int ACTION_SEARCH = 7;
	public static final int ACTION_MY = 8;
	/**
	 * Kept for resource lookups and for opening the my page from onClick.
	 */
	private Context context = null;
	private OnButtonClickListener listener = null;
	
	public interface OnButtonClickListener {
		public void onButtonClick(int action);
	}

	public ActionBar2(Context context) {
		super(context);
		this.context = context;
		inflateLayout();
	}
	
	private void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot false builds layout params against this parent without
		// adding the view, so the addView below attaches it exactly once.
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.common_action_bar, this, false);
		addView(layout);
	}

	/**
	 * Styles and arms the complete button, where either flag being true is enough to enable it.
	 */
	public void setCompleteState(boolean completeEnabled, boolean editedBefore) {
		LinearLayout completeButton = (LinearLayout)this.findViewById(R.id.ab_right_complete);
		TextView completeText = (TextView)this.findViewById(R.id.ab_right_complete_text);
		
		// Example: (false, true) skips this branch but takes the editedBefore one, which still
		// arms the click and switches the right side to MODE_COMPLETE.
		if (completeEnabled) {
			completeText.setTextColor(context.getResources().getColor(R.color.white));
			completeButton.setBackgroundResource(R.drawable.actionbar_menu_selector);
			completeButton.setOnClickListener(this);
			
			setRightButton(MODE_COMPLETE);
		} else {
			if (editedBefore) {
				completeText.setTextColor(context.getResources().getColor(R.color.white));
				completeButton.setBackgroundResource(R.drawable.actionbar_menu_selector);
				completeButton.setOnClickListener(this);
				
				setRightButton(MODE_COMPLETE);
			} else {
				// With both flags false the text is greyed, the background cleared and the click
				// listener removed, while the button's visibility is left as it was.
				completeText.setTextColor(context.getResources().getColor(R.color.editor_input_not_complete));
				completeButton.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				completeButton.setOnClickListener(null);
			}
		}
	}
	
	public View getActionBarWriteLayout() {
		return (ImageButton)findViewById(R.id.ab_right_write);
	}
	
	/**
	 * Nothing is dispatched unless a listener was set with setOnButtonClicklistener.
	 */
	@Override
	public void onClick(View v) {
		if (listener != null) {
			switch (v.getId()) {
				case R.id.ab_left_home:
					listener.onButtonClick(ACTION_HOME);
					break;
				case R.id.ab_left_logo:
					listener.onButtonClick(ACTION_LOGO);
					break;
				case R.id.ab_right_write:
					listener.onButtonClick(ACTION_WRITE);
					break;
				case R.id.ab_right_complete:
					listener.onButtonClick(ACTION_COMPLETE);
					break;
				case R.id.ab_right_my:
					StatClick.requestDummyApi(context, "PNN003", null, null, null);
					// Single-top plus reorder-to-front brings an existing my page forward instead
					// of stacking a new one; the page opens before the listener hears ACTION_MY.
					ActivityLauncher.openMyPage(context, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					listener.onButtonClick(ACTION_MY);
					break;
				case R.id.ab_right_search:
					// The tag is flipped before the listener runs, so a listener that calls
					// isSearchChecked sees the new state.
					boolean result = toggleChecked(findViewById(R.id.ab_right_search));
					if (result) {
						listener.onButtonClick(ACTION_SEARCH);
					} else {
						listener.onButtonClick(ACTION_SEARCH);						
					}
					break;
			}
		}
	}
	
	public void setAbSearchBarChecked(boolean result){
		// Changes the stored search state without notifying the listener.
		setChecked(findViewById(R.id.ab_right_search), result);
	}
	
	/*
	 * My 버튼의 new 배지 표시 여부를 설정한다.
	 */
	public void setMyButtonNewBadge(boolean visible) {
		ImageView myNewBadge = (ImageView)findViewById(R.id.ab_right_my_noti_new_badge);
		// GONE takes the badge out of the layout, not just out of sight.
		myNewBadge.setVisibility(visible?VISIBLE:GONE);
	}
	
	/**
	 * Both setTitle overloads return this, so calls can be chained, e.g.
	 * setTitle(...).setTitleInfo(...).
	 */
	public ActionBar2 setTitle(int stringRes) {
		TextView title = (TextView)findViewById(R.id.ab_left_title);
		title.setText(stringRes);
		return this;
	}
	public ActionBar2 setTitle(CharSequence stringRes) {
		TextView title = (TextView)findViewById(R.id.ab_left_title);
		title.setText(stringRes);
		return this;
	}
	
	public ActionBar2 setTitleInfo(CharSequence stringRes) {
		TextView titleInfo = (TextView)findViewById(R.id.ab_left_title_info);
		titleInfo.setText(stringRes);
		// No method in this class hides the info line again once it is shown.
		titleInfo.setVisibility(VISIBLE);
		return this;
	}
	
	public void setLeftDrawerBackground(int resource) {
		ImageView drawerImg = (ImageView)findViewById(R.id.ab_left_drawe_btn);
		drawerImg.setBackgroundResource(resource);
	}
	
	/**
	 * Mode 0 arms the logo and hides home; MODE_HIDE arms home and hides the logo; any other value
	 * changes nothing, and hidden views are never shown again here.
	 */
	public void setLeftButton(int mode) {
		RelativeLayout home = (RelativeLayout)findViewById(R.id.ab_left_home);
		RelativeLayout logo = (RelativeLayout)findViewById(R.id.ab_left_logo);
		
		switch (mode) {
			case ACTION_NONE:
				logo.setOnClickListener(this);
				home.setVisibility(View.GONE);
				break;
			case MODE_HIDE:
				home.setOnClickListener(this);
				logo.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Mode 0 arms write, my and search and shows the title; MODE_COMPLETE shows and arms complete;
	 * MODE_HIDE hides both title and complete; other values do nothing.
	 */
	public void setRightButton(int mode) {
		ImageButton write = (ImageButton)findViewById(R.id.ab_right_write);
		ImageButton my = (ImageButton)findViewById(R.id.ab_right_my);
		LinearLayout complete = (LinearLayout)findViewById(R.id.ab_right_complete);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.ab_my_search_layout);
		ImageButton search = (ImageButton)findViewById(R.id.ab_right_search);
		LinearLayout titleLayout = (LinearLayout)findViewById(R.id.ab_middle_component);
		
		switch (mode) {
			case ACTION_NONE:
				write.setOnClickListener(this);
				my.setOnClickListener(this);
				search.setOnClickListener(this);
				titleLayout.setVisibility(View.VISIBLE);
				complete.setVisibility(View.GONE);
				break;
			case MODE_COMPLETE:
				// INVISIBLE, unlike GONE, keeps the title's space in the layout.
				titleLayout.setVisibility(View.INVISIBLE);
				complete.setVisibility(View.VISIBLE);
				complete.setOnClickListener(this);
				break;
			case MODE_HIDE:
				titleLayout.setVisibility(View.INVISIBLE);
				complete.setVisibility(View.GONE);
				break;
		}
	}
	
	public void setOnButtonClicklistener(OnButtonClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns the new state: an untagged view reads false, is tagged true, and true is returned.
	 */
	public boolean toggleChecked(View v) {
		boolean isChecked = isChecked(v);
		setChecked(v, !isChecked);
		return !isChecked;
	}
	
	public boolean isSearchChecked() {
		return isChecked(findViewById(R.id.ab_right_search));
	}
	
	public boolean isChecked(View v) {
		// A missing tag counts as unchecked; a tag that is not a Boolean makes this cast throw
		// ClassCastException.
		Boolean checked = (Boolean)v.getTag();
		if (checked == null) {
			return false;
		}
		return checked;
	}
	
	private void setChecked(View v, boolean checked) {
		v.setTag(Boolean.valueOf(checked));
	}
	
}
