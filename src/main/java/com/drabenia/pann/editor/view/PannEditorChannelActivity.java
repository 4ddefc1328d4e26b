/*
 * Lets the user pick or type a channel name and returns it to the caller as the "channel_name"
 * extra with RESULT_OK. onCreate reads the "category_code" extra, builds the custom toolbar, binds
 * views and asks PopularChannelLoader for channels of that category. onChannelsLoaded then shows
 * the loaded list or the empty view. Tapping a row fills the edit text through selectChannel, and
 * a TextWatcher checks every change against an allowed-character pattern and a five-character
 * limit. Submitting needs a trimmed name of at least two characters, and leaving while text is
 * present asks for confirmation first.
 */
package com.drabenia.pann.editor.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drabenia.pann.R;
import com.drabenia.pann.mashup.ChannelSearchLoader;
import com.drabenia.pann.mashup.PopularChannelLoader;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.dialog.BaseAlertDialog;
import com.drabenia.pann.common.dialog.MessageAlertDialog;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.common.view.CommonWriteRelativeLayout;
import com.drabenia.pann.editor.model.PannEditorChannelList;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PannEditorChannelActivity extends AppCompatActivity implements ActionBar2.OnButtonClickListener, CommonWriteRelativeLayout.KeyboardShownListener {
	/** 문맥 */
	private Context context = null;
	
	/** 액션바 */
	private ActionBar actionBar = null;
	
	/** 툴바 */
	private ActionBar2 toolbar = null;
	
	/**
	 * Hides the soft keyboard before the cancel paths, and only when keyboardVisible reports it
	 * shown.
	 */
	private InputMethodManager inputMethodManager = null;
	
	/** category code */
	private String categoryCode = null;
	
	/** 신청된 채널 리스트 */
	private ListView channelListView = null;
	
	/** 채널 어댑터 */
	private ChannelListAdapter channelAdapter = null;
	
	/** 채널 리스트 */
	private ArrayList<PannEditorChannelList> channelList = null;
	
	/**
	 * Created in readIntentExtras and cancelled in selectChannel, in submitChannel and in the
	 * confirm-cancel dialog.
	 */
	private ChannelSearchLoader channelController = null;
	/** 채널 다른글자 검색 입력창 */
	private EditText channelEditText = null;
	
	/**
	 * Set by onKeyboardShown and read by onButtonClick and onBackPressed.
	 */
	private boolean keyboardVisible = false;
	/** 선택한 채널명 */
	private String selectedChannelName = null;
	
	/**
	 * Keeps the watcher to one alert at a time. It is reset only when an alert's positive button
	 * is pressed, and while it is set, invalid or overlong input is neither reverted nor alerted.
	 */
	private boolean isAlertShowing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.pann_editor_channel);
		
		// Must run before loadChannels, which reads categoryCode, and before any path that cancels
		// channelController.
		readIntentExtras();
		
		setupToolbar();
		
		// Needs the layout set above. It also attaches the text watcher, so edits are checked only
		// after this call.
		bindViews();
		initState();
		loadChannels();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After destruction these fields are null, so any callback that arrives later would find
		// no views or adapter.
		context = null;
		actionBar = null;
		channelListView = null;
		channelAdapter = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 액션바 설정
	 */
	private void setupToolbar() {
		toolbar = new ActionBar2(context);
		toolbar.setLeftButton(1);
		toolbar.setRightButton(2);
		toolbar.setTitle(R.string.editor_channel);
		toolbar.setOnButtonClicklistener(this);
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The cast requires the custom view's parent to be an appcompat Toolbar. The zero insets
		// let the custom toolbar fill the bar's full width.
		actionBar.setCustomView(toolbar);
		((Toolbar)toolbar.getParent()).setContentInsetsAbsolute(0, 0);
	}

	/**
	 * 채널 목록을 불러온다.
	 */
	public void loadChannels() {
		PopularChannelLoader channelLoader = new PopularChannelLoader(this);
		
		try {
			// Nothing is requested when the extra is missing or empty, so the list area keeps its
			// layout state.
			if(DataUtil.isNotEmpty(categoryCode)) {
				channelLoader.loadPopular(categoryCode);
			}
		} catch (Exception e) {
			Logger.logError(PannEditorChannelActivity.class.getSimpleName(), e.getMessage());
		}
	}
	
	/**
	 * 채널 목록을 만들고 UI에 표시한다.
	 * @param loadedList
	 */
	public void onChannelsLoaded(ArrayList<PannEditorChannelList> loadedList) {
		// A null or empty result leaves channelList unchanged, so a later cleared edit text
		// redisplays the previous list, or an adapter with no rows if none was ever loaded.
		if(loadedList == null || loadedList.size() == 0) {
			Logger.logError(PannEditorChannelActivity.class.getSimpleName(), "channel list is null");
			showEmptyView();
			return;
		} else {
			channelList = loadedList;
			showChannelList(channelList);
		}
	}

	/**
	 * 채널이 없는경우 ...
	 */
	public void handleEmptyList(ArrayList<PannEditorChannelList> loadedList) {
		// Runs the same empty check as onChannelsLoaded but never stores or shows data.
		if(loadedList == null || loadedList.size() == 0) {
			Logger.logError(PannEditorChannelActivity.class.getSimpleName(), "channel list is null");
			showEmptyView();
		}
	}
	
	/**
	 * Read intent extras
	 */
	public void readIntentExtras() {
		// get intent
		Intent intent = getIntent();
		
		// read data
		categoryCode = intent.getStringExtra("category_code");
		
		channelController = new ChannelSearchLoader(this);
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	}
	
	
	/**
	 * 뷰를 초기화한다.
	 */
	public void bindViews() {
		channelListView = (ListView) findViewById(R.id.listview);
		
		// The version check guards setOverScrollMode, which older platforms lack.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			channelListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}


		channelEditText = (EditText) findViewById(R.id.channel_edittext);
		channelEditText.addTextChangedListener(new ChannelNameWatcher(channelEditText));
	}


	/**
	 * 채널 목록을 표시한다.
	 */
	public void showChannelList(ArrayList<PannEditorChannelList> channelList) {
		// A new adapter is built on every call rather than updating the existing one. This method
		// also hides the no-channel layout and shows title_layout.
		channelListView.setVisibility(View.VISIBLE);

		((RelativeLayout)findViewById(R.id.no_channel_layout)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.title_layout)).setVisibility(View.VISIBLE);

		channelAdapter = new ChannelListAdapter(this, channelList);
		channelListView.setAdapter(channelAdapter);
	}


	/**
	 * 빈 목록을 나타낸다.
	 */
	public void showEmptyView() {
		// Only the list and the no-channel layout change here; title_layout keeps its current
		// visibility.
		channelListView.setVisibility(View.GONE);

		((RelativeLayout)findViewById(R.id.no_channel_layout)).setVisibility(View.VISIBLE);
	}


	/**
	 * 빈 목록을 숨긴다.
	 */
	public void hideEmptyView() {
		// The watcher calls this for each valid edit, so the list, empty view and title all hide
		// while a valid name is typed. Clearing the field brings the list back.
		channelListView.setVisibility(View.GONE);

		((RelativeLayout)findViewById(R.id.no_channel_layout)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.title_layout)).setVisibility(View.GONE);
	}


	/**
	 * 채널을 선택한다.
	 *
	 * @param channelName
	 */
	public void selectChannel(String channelName) {

		// 선택한 채널명
		selectedChannelName = channelName;

		// search cancel
		channelController.cancel();

		// Setting the text triggers ChannelNameWatcher, so a picked name goes through the same
		// checks as typed text. channelName must be non-null because its length places the cursor.
		channelEditText.setText(selectedChannelName);
		channelEditText.setSelection(selectedChannelName.length());
	}


	/**
	 * 다이얼로그를 보여준다.
	 */
	public void showConfirmDialog(int resId, boolean isCancel) {
		MessageAlertDialog dialog = new MessageAlertDialog(this);
		dialog.setTitleRes(R.string.alert);
		dialog.setMessageRes(resId);

		// With isCancel, the positive button cancels the search and finishes with RESULT_CANCELED.
		// Otherwise the dialog has only a confirm button and no listener.
		if(isCancel) {
			dialog.setButtonTextRes(BaseAlertDialog.BUTTON_NEGATIVE, R.string.cancel);
			dialog.setButtonTextRes(BaseAlertDialog.BUTTON_POSITIVE,	R.string.confirm);
			dialog.setButtonListener(new BaseAlertDialog.ButtonClickListener() {

				@Override
				public boolean onButtonClick(int buttonType) {
					if (buttonType == BaseAlertDialog.BUTTON_POSITIVE) {
						channelController.cancel();
						setResult(RESULT_CANCELED);
						finish();
					}
					return false;
				}

			});

		} else {
			dialog.setButtonTextRes(BaseAlertDialog.BUTTON_POSITIVE, R.string.confirm);
		}

		dialog.show();
	}


	/**
	 * 채널 선택 화면 결과를 적용하고 업로드 액티비티를 닫는다.
	 */
	public void submitChannel() {

		String channelName = channelEditText.getText().toString();

		// Whitespace-only text counts as empty. The length check also uses the trimmed text: "a"
		// trims to length 1, which is less than 2, so the invalid dialog shows.
		if(DataUtil.isNotEmpty(channelName.trim())) {
			if(channelName.trim().length() < 2) {
				showConfirmDialog(R.string.editor_channel_invalid, false);

			} else {
				channelController.cancel();

				// The launching intent is reused as the result, so its original extras, such as
				// category_code, go back together with channel_name.
				Intent intent = getIntent();
				intent.putExtra("channel_name",	channelName);
				setResult(RESULT_OK, intent);
				finish();

			}
		} else {
			showConfirmDialog(R.string.editor_channel_empty, false);
		}

	}


	/** 채널명 입력을 검사한다. */
	public class ChannelNameWatcher  implements TextWatcher {
		/** 변경 전 입력값 */
		private String previousText = null;
		/** 검사 대상 입력창 */
		private EditText watchedEditText = null;

		public ChannelNameWatcher(EditText watchedEditText) {
			this.watchedEditText = watchedEditText;
		}



		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// This snapshot of the text before each edit is what afterTextChanged restores when
			// the new text fails the pattern.
			previousText = s.toString();
		}


		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}


		@Override
		public void afterTextChanged(Editable s) {
			int length = s.toString().length();

			if(length > 0) {

				// 잘못된 입력인지 체크
				String validText = "^[\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u119e\u11a2\u2025a-zA-Z0-9]+$";
				// The whole text must consist of one or more characters from this class. The
				// pattern is compiled again on every change.
				Pattern invalidPattern = Pattern.compile(validText);
				Matcher invalidMatcher = invalidPattern.matcher(s);

				if(invalidMatcher.matches()) {
					hideEmptyView();
				} else {
					// 잘못된 입력인 경우
					if(!isAlertShowing) {
						isAlertShowing = true;

						// 다이얼로그를 출력한다.
						MessageAlertDialog confirmDialog = new MessageAlertDialog(context);
						confirmDialog.setTitleRes(R.string.alert);
						confirmDialog.setMessageRes(R.string.editor_channel_invalid);
						confirmDialog.setButtonTextRes(BaseAlertDialog.BUTTON_POSITIVE, R.string.confirm);
						confirmDialog.setButtonListener(new BaseAlertDialog.ButtonClickListener() {

							@Override
							public boolean onButtonClick(int buttonType) {
								if (buttonType == BaseAlertDialog.BUTTON_POSITIVE) {
									isAlertShowing = false;
								}
								return false;
							}
						});

						confirmDialog.setKeyListener(new BaseAlertDialog.KeyListener(){
							@Override
							public boolean onKey(int keyCode, KeyEvent event) {
								return true;
							}
						});

						confirmDialog.show();
						// Restoring previousText re-enters afterTextChanged. Because
						// isAlertShowing is already true, that nested pass opens no second alert.
						watchedEditText.setText(previousText);
						watchedEditText.setSelection(watchedEditText.length());
					}
				}

				// More than 5 characters keeps only the first 5.
				// This check is skipped when the invalid-input dialog was just opened in the same
				// pass.
				if(length > 5) {
					if(!isAlertShowing) {
						isAlertShowing = true;

						// 다이얼로그를 출력한다.
						MessageAlertDialog confirmDialog = new MessageAlertDialog(context);
						confirmDialog.setTitleRes(R.string.alert);
						confirmDialog.setMessageRes(R.string.editor_channel_invalid);
						confirmDialog.setButtonTextRes(BaseAlertDialog.BUTTON_POSITIVE, R.string.confirm);
						confirmDialog.setButtonListener(new BaseAlertDialog.ButtonClickListener() {

							@Override
							public boolean onButtonClick(int buttonType) {
								if (buttonType == BaseAlertDialog.BUTTON_POSITIVE) {
									isAlertShowing = false;
								}
								return false;
							}
						});

						confirmDialog.show();
						// Example: typing a sixth character into "abcde" gives "abcdef", which is
						// cut back to "abcde". The nested watcher pass then sees length 5 and
						// stops there.
						watchedEditText.setText(s.toString().substring(0, 5));
						watchedEditText.setSelection(watchedEditText.length());
					}
				}

			} else {
				// Clearing the field redisplays the last list stored by onChannelsLoaded.
				showChannelList(channelList);
			}

		}


	}


	@Override
	public void onKeyboardShown(boolean shown) {
		keyboardVisible = shown;
	}


	@Override
	public void onButtonClick(int buttonType) {
		switch (buttonType) {
		// Type 4 hides the keyboard if it is shown, then confirms before leaving when text exists;
		// otherwise it finishes with RESULT_CANCELED.
		case 4:
			if(keyboardVisible) {
				inputMethodManager.hideSoftInputFromWindow(channelEditText.getWindowToken(), 0);
			}
			
			if(DataUtil.isNotEmpty(channelEditText.getText().toString())) {
				showConfirmDialog(R.string.editor_cancel_write_channel, true);
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
			
			break;

		// Type 6 submits, applying the same empty and length checks as submitChannel.
		case 6:
			submitChannel();
			break;

		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Follows the same steps as button type 4, so the back key and that toolbar button leave
		// the screen the same way.
		if(keyboardVisible) {
			inputMethodManager.hideSoftInputFromWindow(channelEditText.getWindowToken(), 0);
		}
		
		if(DataUtil.isNotEmpty(channelEditText.getText().toString())) {
			showConfirmDialog(R.string.editor_cancel_write_channel, true);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
		
	}

	public void initState() {
	}
}
