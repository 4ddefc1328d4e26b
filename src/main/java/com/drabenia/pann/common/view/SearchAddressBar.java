/*
 * Provides a search bar with a text field, a clear button and a search button, inflated from a
 * layout into this view. Non-empty text is sent to the listener by either the keyboard's search
 * action or the search button, after which the field is emptied, the clear button hidden and the
 * keyboard closed. The clear button appears only while the field has focus and text. Touch
 * listeners on the search and bottom layouts consume every touch so it does not reach views behind
 * the bar.
 */
package com.drabenia.pann.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;

public class SearchAddressBar extends FrameLayout {
	private Context context = null;
	private LinearLayout searchLayout = null;
	private EditText searchText = null;
	private ImageView clearButton = null;
	private TextView searchButton = null;
	private LinearLayout searchBottomLayout = null;
	private SearchBarControlListener controlListener = null;
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Only acts while focused, so text set in code while unfocused leaves the clear button
			// as it was.
			if (searchText.isFocused()) {
				if (searchText.getText().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		}
	};
	
	public interface SearchBarControlListener {
		public void onSearch(String text);
	}

	public SearchAddressBar(Context context) {
		super(context);
		this.context = context;
		initViews();
		bindListeners();
	}
	
	/* This constructor is used by LayoutInflater */
	public SearchAddressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		bindListeners();
	}
	
	public SearchAddressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
		bindListeners();
	}
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the layout to this view, and the returned view is this, so
		// the lookups below search its children.
		View inflated = inflater.inflate(R.layout.search_address_bar, this);
		searchLayout = (LinearLayout)inflated.findViewById(R.id.searchLayout);
		searchText = (EditText)inflated.findViewById(R.id.searchText);
		clearButton = (ImageView)inflated.findViewById(R.id.clearButton);
		searchButton = (TextView)inflated.findViewById(R.id.searchButton);
		searchBottomLayout = (LinearLayout)inflated.findViewById(R.id.searchBottomLayout);
		searchBottomLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Consumes touches on the bar itself so they do not fall through.
		searchLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	private void bindListeners() {
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires the watcher too, but the button is hidden here directly
				// as well.
				searchText.setText("");
				clearButton.setVisibility(View.GONE);
			}
		});
		
		searchText.addTextChangedListener(textWatcher);
		
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean processed = false;
				// The search action is consumed even when nothing is submitted; any other action
				// returns false and gets default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Empty text or a missing listener leaves the field and keyboard as they are.
					if (controlListener != null && DataUtil.isNotEmpty(searchText.getText().toString())) {
						controlListener.onSearch(searchText.getText().toString());
						searchText.setText("");
						clearButton.setVisibility(View.GONE);
						hideKeyboard(searchText);
					}
					processed = true;
				}
				return processed;
			}
		});
		
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same submit steps as the keyboard search action.
				if (controlListener != null && DataUtil.isNotEmpty(searchText.getText().toString())) {
					controlListener.onSearch(searchText.getText().toString());
					searchText.setText("");
					clearButton.setVisibility(View.GONE);
					hideKeyboard(searchText);
				}
			}
		});
	}
	
	/**
	 * Passing null turns off submission from both the button and the keyboard.
	 */
	public void setSearchBarControllListener(SearchBarControlListener listener) {
		this.controlListener = listener;
	}
	
	public void hideKeyboard() {
		hideKeyboard(searchText);
	}
	
	public void clearText() {
		searchText.setText("");
	}
	
	private void hideKeyboard(View v) {
		InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token to close the keyboard attached to its window.
		mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	public void focusAndShowKeyboard() {
		// Focus comes first so typed input goes to the field.
		searchText.requestFocus();
		showKeyboard(searchText);
	}
	
	private void showKeyboard(View v) {
		InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard open through a toggle rather than targeting a view.
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
