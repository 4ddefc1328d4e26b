/*
 * Runs the screen where a user writes a post as an ordered list of text and image items, plus
 * nickname, title, category, channel and share settings, all held in one PannEditorInfo. onCreate
 * reads the intent, builds the action bar and list views, then starts either a write-form load or
 * a modify load; the loaders call back into onConfigLoaded, onCategoriesLoaded and restoreInfo to
 * fill the fields. uploadList is the item sequence that the list adapter shows, the submit-state
 * check counts and the uploader sends, while photoList holds only its image entries. Child screens
 * for photos, channels, drafts and series talks return through onActivityResult. Submitting copies
 * the view values into editorInfo before PannWriteUploader starts.
 */
package com.drabenia.pann.editor.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.dialog.BaseAlertDialog;
import com.drabenia.pann.common.dialog.ListAlertDialog;
import com.drabenia.pann.common.dialog.MessageAlertDialog;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.util.PermissionUtils;
import com.drabenia.pann.common.util.StatClick;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.common.view.CommonWriteRelativeLayout;
import com.drabenia.pann.common.view.TutorialPopup;
import com.mobeta.android.dslv.DragSortListView;
import com.drabenia.pann.editor.model.PannEditorCategoryList;
import com.drabenia.pann.editor.model.PannEditorInfo;
import com.drabenia.pann.editor.photobox.model.ThumbImageItem;
import com.drabenia.pann.editor.photobox.view.PhotoboxActivity;
import com.drabenia.pann.editor.series.model.MyTalk;
import com.drabenia.pann.editor.series.view.PannEditorSeriesTalkActivity;
import com.drabenia.pann.editor.tempsave.view.TempSaveListActivity;
import com.drabenia.pann.editor.upload.PannWriteUploader;
import com.drabenia.pann.editor.upload.UploadFileData;
import com.drabenia.pann.mashup.CategoryLoader;
import com.drabenia.pann.mashup.ModifyLoader;
import com.drabenia.pann.mashup.WriteFormLoader;
import com.drabenia.pann.tempsave.TempSaveInsertTask;
import com.drabenia.pann.model.AppConfig;
import com.drabenia.pann.model.PageResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * The activity itself handles action bar buttons, view clicks, keyboard visibility reports from
 * CommonWriteRelativeLayout and item picks from the category ListAlertDialog.
 */
public class PannEditorActivity extends AppCompatActivity implements ActionBar2.OnButtonClickListener,
		View.OnClickListener, CommonWriteRelativeLayout.KeyboardShownListener, ListAlertDialog.ItemClickListener {
	private Context context = null;
	private ActionBar2 actionBarView = null;
	private DragSortListView listView = null;
	private EditorPhotoListAdapter adapter = null;
	/**
	 * The model for the post being written; the setters in this class write into it, and
	 * buildEditorInfo copies its fields for a draft.
	 */
	private PannEditorInfo editorInfo = null;

	/**
	 * Ordered text and image items. restoreEditorInfo, applyTempSave and setEditorItems replace
	 * this reference with a different list, so code should read the field each time rather than
	 * keep an earlier reference.
	 */
	private ArrayList<UploadFileData> uploadList = null;
	/**
	 * Image entries only; it is passed to PhotoboxActivity as the current selection and replaced
	 * by the selection that screen returns.
	 */
	private ArrayList<ThumbImageItem> photoList = null;
	/**
	 * Snapshot of the photos loaded for modification, taken in restoreEditorInfo;
	 * syncEditorInfoFromViews shrinks it in place until only the photos the user removed remain.
	 */
	private ArrayList<ThumbImageItem> originalPhotoList = null;

	private EditText contentEdit = null;
	private View optionView = null;
	private EditText nicknameEdit = null;
	private EditText titleEdit = null;
	private TextView categoryText = null;
	private TextView channelText = null;
	private View footerView = null;
	private CheckBox channelIconCheck = null;
	/**
	 * Holds "Y" or "N" to match channelIconCheck; it is written to editorInfo as the share mode,
	 * and buildEditorInfo reads this flag rather than the checkbox.
	 */
	private String channelIconFlag = "Y";

	private InputMethodManager inputMethodManager = null;
	private boolean keyboardVisible;
	/**
	 * True while the content EditText is open for writing one text item; the back key and the
	 * action bar buttons act differently in this state.
	 */
	private boolean editMode = false;
	/**
	 * Set by enterTextEdit when it received existing text, so insertTextItem replaces the item at
	 * selectedIndex instead of adding a new one.
	 */
	private boolean editingExistingText = false;
	/**
	 * Set once a submission has started; onBackPressed then finishes without offering to save.
	 */
	private boolean submitted = false;
	/**
	 * True when the intent carried a pann id, meaning an existing post is being edited; it selects
	 * the modify loader and turns on the removed-photo calculation at submit.
	 */
	private boolean loadMode = false;
	private String seriesId = null;
	/**
	 * True when the intent carried a full PannEditorInfo; the title check then reads the title
	 * from editorInfo rather than from titleEdit.
	 */
	private boolean hasExistingInfo = false;

	private ArrayList<PannEditorCategoryList> categoryList = null;
	/**
	 * Position of the last tapped list item; text inserts, image replacements and the scroll in
	 * refreshAdapter all use it.
	 */
	private int selectedIndex = 0;

	/**
	 * -1 means no insert is pending, 0 inserts the next text at selectedIndex, and 1 inserts it
	 * right after that position; the image menu sets it and insertTextItem resets it.
	 */
	private int pendingEditAction = -1;

	/**
	 * The empty MyTalk that the last sync appended to the series talk list, kept so the next sync
	 * can remove it before adding a new one.
	 */
	private MyTalk appendedSeriesTalk = null;

	/**
	 * Request codes for the child activities and the category list dialog; onActivityResult and
	 * onItemClick route results by these values.
	 */
	private final int REQUEST_CATEGORY = 100;
	private final int REQUEST_CHANNEL = 101;
	private final int REQUEST_PHOTOBOX = 102;
	private final int REQUEST_SERIES = 103;
	private final int REQUEST_TEMP_SAVE = 104;
	private final int TYPE_TEXT = 0;
	private final int TYPE_IMAGE = 1;
	private final int TYPE_EXTRA = 2;
	private final int STATE_OFF = 0;
	private final int STATE_ON = 1;
	private final int MODE_VIEW = 0;
	private final int MODE_EDIT = 1;
	private final int MODE_PREVIEW = 2;
	// 텍스트 금칙어 체크 배열
	private String[] validationWords = null;
	/**
	 * Service group code passed to the loaders and the series picker, and stored in editorInfo as
	 * its link URL.
	 */
	private String serviceGroup = "T";

	public static final String TAG_ANDROID_M = "Android M";

	/**
	 * Image URLs starting with this prefix are treated as photos that already live on the server.
	 */
	private static final String URL_PREFIX = "http";

	private String loadUrl = null;

	/**
	 * Blocks a second submitEditor call while a submission is under way; resetSubmitLock clears
	 * it.
	 */
	private boolean submitting = false;

	/**
	 * Installs a custom ActionBar2 as the support action bar's view and zeroes the toolbar's
	 * content insets so the custom view spans the full width. It must run before initViews, whose
	 * updateSubmitState call uses actionBarView.
	 */
	private void setupActionBar() {
		actionBarView = new ActionBar2(context);
		actionBarView.setLeftButton(1);
		actionBarView.setRightButton(2);
		actionBarView.setTitle(R.string.editor_navigation_title);
		actionBarView.setOnButtonClicklistener(this);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(actionBarView);
		Toolbar parent = (Toolbar) actionBarView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
	}

	/**
	 * Reads the launch intent and sets the model and mode flags before any view exists. A passed
	 * PannEditorInfo is used as the model and its upload files become uploadList; a pann id is
	 * stored as the summary and turns on loadMode; a category code is stored as the channel name.
	 */
	public void readIntentExtras() {

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		uploadList = new ArrayList<UploadFileData>();
		photoList = new ArrayList<ThumbImageItem>();
		Intent intent = getIntent();
		PannEditorInfo paramEditorInfo = intent.getParcelableExtra("editor_info");
		String summary = intent.getStringExtra("pann_id");
		String cateCode = intent.getStringExtra("cate_cd");
		loadUrl = intent.getStringExtra("load_url");
		if (paramEditorInfo == null) {
			editorInfo = new PannEditorInfo();
		} else {
			editorInfo = paramEditorInfo;
			uploadList = editorInfo.getUploadFiles();
			hasExistingInfo = true;
		}
		if (DataUtil.isNotEmpty(summary)) {
			editorInfo.setSummary(summary);
			loadMode = true;
		}

		if (DataUtil.isNotEmpty(cateCode)) {
			editorInfo.setChannelName(cateCode);
		}

		// Runs in every case, so the link URL is the service group code even when a passed editor
		// info held another value.
		editorInfo.setLinkUrl(serviceGroup);
	}

	/**
	 * Attaches the drag, remove and click handlers, then starts a loader; bindListeners must run
	 * after initViews because it looks up views inside optionView and footerView.
	 */
	public void bindListeners() {
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);
		((RelativeLayout) optionView.findViewById(R.id.select_category_layout)).setOnClickListener(this);
		((RelativeLayout) optionView.findViewById(R.id.select_channel_layout)).setOnClickListener(this);
		((ImageView) optionView.findViewById(R.id.user_agree_checkbox)).setOnClickListener(this);
		((ImageView) optionView.findViewById(R.id.btn_clear_channel)).setOnClickListener(this);
		((RelativeLayout) footerView.findViewById(R.id.footer_fake_editor_layout)).setOnClickListener(this);
		((ImageView) findViewById(R.id.btn_load_photobox)).setOnClickListener(this);
		((TextView) findViewById(R.id.btn_load)).setOnClickListener(this);
		((TextView) findViewById(R.id.btn_preview)).setOnClickListener(this);

		// Only a pann id without a full editor info loads the stored post for modification; a full
		// editor info, with or without a pann id, and a fresh start all load the blank write form.
		if (loadMode) {
			if (hasExistingInfo) {
				loadNewEditor();
			} else {
				loadSeriesEditor();
			}
		} else {
			loadNewEditor();
		}
	}

	/**
	 * Starts the write-form request through a WriteFormLoader built on this activity; an exception
	 * while starting it is logged and otherwise ignored.
	 */
	public void loadNewEditor() {
		WriteFormLoader writeFormLoader = new WriteFormLoader(this);
		try {
			writeFormLoader.loadWriteForm();
		} catch (Exception e) {
			Logger.error(PannEditorActivity.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Requests the stored post whose id is held in editorInfo's summary, within the current
	 * service group; exceptions are logged only.
	 */
	public void loadSeriesEditor() {
		ModifyLoader modifyLoader = new ModifyLoader(this);
		try {
			modifyLoader.loadModify(editorInfo.getSummary(), serviceGroup);
		} catch (Exception e) {
			Logger.error(PannEditorActivity.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Requests the category list for the service group; onCategoriesLoaded stores the result, and
	 * showCategoryPicker and restoreEditorInfo depend on it.
	 */
	public void loadCategories() {
		CategoryLoader categoryLoader = new CategoryLoader(this, serviceGroup);
		try {
			categoryLoader.loadCategories();
		} catch (Exception e) {
			Logger.error(PannEditorActivity.class.getSimpleName(), e.getMessage());
		}

	}

	/**
	 * Shows a two-item menu: item 0 opens the draft list, and item 1 opens the series talk picker
	 * with the series id, the pann id, the talks already selected and the service group.
	 */
	public void showLoadMenu() {
		new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogStyle)).setCancelable(true)
				.setTitle(context.getString(R.string.editor_bottom_bar_load))
				.setItems(R.array.editor_load_list, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								// From API 23 the storage permission is checked at run time; when
								// it is missing, a toast explains and the permission is requested,
								// and this tap does not open the draft list.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									if (!PermissionUtils.hasPermissions(context,
											PannMainActivity.storagePermissions)) {
										if (shouldShowRequestPermissionRationale(
												Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
											Logger.info(TAG_ANDROID_M, "Displaying storage permission rationale to provide additional context.");
											Toast.makeText(PannEditorActivity.this.context,
													R.string.permission_downimage_rationale, Toast.LENGTH_SHORT).show();
										} else {
											Logger.info(TAG_ANDROID_M, "not granted. guild to set the permission");
											Toast.makeText(PannEditorActivity.this.context,
													R.string.permission_need_permission, Toast.LENGTH_SHORT).show();
										}
										requestPermissions(PannMainActivity.storagePermissions, 1);
									} else {
										StatClick.requestDummyApi(context, "PNN013", null, null, null);
										Intent intent = new Intent(context, TempSaveListActivity.class);
										intent.putExtra("svcGb", "T");
										startActivityForResult(intent, REQUEST_TEMP_SAVE);
									}
								} else {
									StatClick.requestDummyApi(context, "PNN013", null, null, null);
									Intent intent = new Intent(context, TempSaveListActivity.class);
									intent.putExtra("svcGb", "T");
									startActivityForResult(intent, REQUEST_TEMP_SAVE);
								}
								break;
							case 1:
								StatClick.requestDummyApi(context, "PNN014", null, null, null);
								Intent intent = new Intent(context, PannEditorSeriesTalkActivity.class);
								intent.putExtra("sereis_id", seriesId);
								intent.putExtra("pann_id", editorInfo.getSummary());
								intent.putExtra("selected_series", editorInfo.getTalkList());
								intent.putExtra("svcGb", serviceGroup);
								startActivityForResult(intent, REQUEST_SERIES);
								break;
						}
					}
				}).show();
	}

	/**
	 * Text watcher shared by the nickname and title fields. After each change it rejects text
	 * containing a word from validationWords, checks the nickname against an allowed character
	 * pattern, and then re-evaluates the submit button.
	 */
	public class FieldValidationWatcher implements TextWatcher {
		/**
		 * Text before the current edit, recorded by beforeTextChanged and put back when a nickname
		 * edit fails the pattern.
		 */
		private String previousText = null;
		private EditText targetField = null;
		private boolean isNickname = false;

		public FieldValidationWatcher(EditText targetField, boolean isNickname) {
			this.targetField = targetField;
			this.isNickname = isNickname;
		}

		@Override
		public void afterTextChanged(Editable editable) {
			final String text = editable.toString();
			// Empty text skips every check but still reaches updateSubmitState.
			if (editable.toString().length() > 0) {
				// validationWords must already be set by applyConfigLimits before the first
				// non-empty edit. Index 0 is skipped: a word part such as "(a|b)" splits into ["",
				// "a", "b"], and the leading empty entry would match every text.
				int checkWordLength = validationWords.length;
				for (int i = 1; i < checkWordLength; i++) {
					final String word = validationWords[i];
					// At the first banned word found, a dialog opens and the method returns, so
					// neither the nickname pattern check nor updateSubmitState runs for this
					// change. Confirming removes every occurrence of that word, so "xaby" with
					// banned "ab" becomes "xy", and puts the cursor at the end.
					if (text.contains(word)) {
						MessageAlertDialog alertDialog = new MessageAlertDialog(PannEditorActivity.this.context);
						alertDialog.setTitleRes(R.string.alert);
						alertDialog.setMessageRes(this.isNickname ? R.string.editor_nickname_valid_check : R.string.editor_title_valid_check);
						alertDialog.setButtonTextRes(AlertDialog.BUTTON_POSITIVE, R.string.confirm);
						alertDialog.setButtonListener(new BaseAlertDialog.ButtonClickListener() {
							@Override
							public boolean onButtonClick(int buttonType) {
								// setText calls this watcher again, so the cleaned text is checked
								// once more.
								FieldValidationWatcher.this.targetField.setText(text.replace(word, ""));
								FieldValidationWatcher.this.targetField.setSelection(FieldValidationWatcher.this.targetField.length());
								return false;
							}
						});
						alertDialog.show();
						return;
					}
				}
				if (this.isNickname) {
					// The whole nickname must consist of one or more characters from this class; a
					// single character outside it fails the match.
					Pattern p = Pattern.compile("^[\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u119e\u11a2\u2025a-zA-Z0-9]+$");
					if (!p.matcher(editable).matches()) {
						MessageAlertDialog alertDialog = new MessageAlertDialog(PannEditorActivity.this.context);
						alertDialog.setTitleRes(R.string.alert);
						alertDialog.setMessageRes(R.string.editor_nickname_valid_check);
						alertDialog.setButtonTextRes(AlertDialog.BUTTON_POSITIVE, R.string.confirm);
						alertDialog.show();
						// After the alert, the text from before this edit is restored and the
						// cursor goes to the end; this setText runs the watcher again on the
						// restored value.
						this.targetField.setText(this.previousText);
						this.targetField.setSelection(this.targetField.length());
					}
				}
			}
			updateSubmitState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// The previous value is recorded for every edit, so a rejected nickname edit restores
			// it wherever the edit starts.
			this.previousText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Fills the views from a post loaded for modification. categoryList must already be loaded,
	 * because the category name and promo id are looked up in it by the post's channel name. Image
	 * items carry their remote URL and file name inside the resized URL, and the resulting photos
	 * are copied into originalPhotoList as the snapshot used at submit.
	 */
	public void restoreEditorInfo(PannEditorInfo info) {
		editorInfo = info;
		uploadList = info.getUploadFiles();
		// The title field shows the writer id value, and the nickname field shows the device id
		// from AppConfig.
		titleEdit.setText(info.getWriterId());
		channelText.setText(info.getContentTag());
		nicknameEdit.setText(AppConfig.getInstance().getDeviceId());
		nicknameEdit.addTextChangedListener(new FieldValidationWatcher(nicknameEdit, true));
		titleEdit.addTextChangedListener(new FieldValidationWatcher(titleEdit, false));

		// The loop does not stop at a match, so with duplicate codes the last matching category is
		// kept.
		for (PannEditorCategoryList a : categoryList) {
			if (a.getCateCd().equals(info.getChannelName())) {
				editorInfo.setCategoryCode(a.getCateNm());
				editorInfo.setContentTitle(a.getPromoId());
			}
		}
		categoryText.setText(editorInfo.getCategoryCode());
		for (UploadFileData uploadFileData : uploadList) {
			if (null != uploadFileData && 1 == uploadFileData.getType()) {
				ThumbImageItem item = uploadFileData.getThumbImageItem();
				String linkdata = item.getUploadData().getResizedUrl();
				if (DataUtil.isNotEmpty(linkdata)) {
					// Each resized URL must contain both markers, or indexing [1] throws. For
					// "file_link:U,file_nm:N" the original URL becomes "U" and the tag text "N",
					// each cut at the first comma after its marker.
					item.setOriginalUrl(linkdata.split("file_link:")[1].split(",")[0]);
					item.setTagText(linkdata.split("file_nm:")[1].split(",")[0]);
					photoList.add(item);
				}
			}
		}

		// Copying the references into a new list lets syncEditorInfoFromViews remove entries from
		// the snapshot without changing photoList.
		originalPhotoList = new ArrayList<ThumbImageItem>();
		for (ThumbImageItem a : photoList) {
			originalPhotoList.add(a);
		}

		if (DataUtil.isNotEmpty(info.getShareMode())) {
			channelIconCheck.setChecked(info.getShareMode().equals("Y"));
		}

		updateSubmitState();
		refreshAdapter();
	}

	/**
	 * Type 4 leaves text editing when it is active, and otherwise asks before closing if a title
	 * or any item exists. Type 6 commits the typed text in edit mode or submits the post, and the
	 * keyboard is hidden in both cases.
	 */
	@Override
	public void onButtonClick(int buttontype) {
		if (buttontype == 4) {
			if (editMode) {
				exitTextEdit();
			} else {
				if (hasUnsavedContent()) {
					confirmExit();
				} else {
					finish();
				}
			}
		}
		if (buttontype == 6) {
			if (editMode) {
				insertTextItem(contentEdit.getText().toString());
			} else {
				submitEditor();
			}
			hideKeyboard();
		}
	}

	/**
	 * Writes the nickname into editorInfo as the subject and, for a new post, the trimmed title as
	 * the writer id. The complete button is enabled only when nickname, title, category name and
	 * at least one item are all present; with a passed editor info the title is read from
	 * editorInfo, not from titleEdit.
	 */
	public void updateSubmitState() {
		String nickname = nicknameEdit.getText().toString().trim();
		String title;
		if (hasExistingInfo) {
			title = this.editorInfo.getWriterId();
		} else {
			title = titleEdit.getText().toString().trim();
			editorInfo.setWriterId(title);
		}
		editorInfo.setSubject(nickname);

		if (DataUtil.isNotEmpty(nickname) && DataUtil.isNotEmpty(title)
				&& DataUtil.isNotEmpty(this.editorInfo.getCategoryCode()) && uploadList.size() > 0) {
			actionBarView.setCompleteState(false, true);
		} else {
			actionBarView.setCompleteState(false, false);
		}
	}

	/**
	 * Called from onCategoriesLoaded when there is no session id. Confirm opens the browser on the
	 * gender info page with the URL-encoded load URL appended as rUrl, while cancel or key code 4,
	 * the platform back key, closes the editor.
	 */
	private void showGenderDialog() {
		MessageAlertDialog messageAlertDialog = new MessageAlertDialog(PannEditorActivity.this);
		messageAlertDialog.setTitleRes(R.string.alert);
		messageAlertDialog.setMessageRes(R.string.gender_msg);
		messageAlertDialog.setButtonTextRes(AlertDialog.BUTTON_NEGATIVE, R.string.cancel);
		messageAlertDialog.setButtonTextRes(AlertDialog.BUTTON_POSITIVE, R.string.confirm);
		messageAlertDialog.setButtonListener(new BaseAlertDialog.ButtonClickListener() {
			@Override
			public boolean onButtonClick(int buttonType) {
				if (buttonType == AlertDialog.BUTTON_POSITIVE) {
					String url = PannEditorActivity.this.getString(R.string.MASHUP_GENDER_INFO)
							+ "?type=G&rUrl="
							+ DataUtil.urlEncodeUtf8(loadUrl);
					ActivityLauncher.openBrowser(context, url, 0, context.getResources().getString(R.string.my_talk), "none", 537001984);

				} else {
					PannEditorActivity.this.finish();
				}

				return false;
			}
		});
		messageAlertDialog.setKeyListener(new BaseAlertDialog.KeyListener() {
			@Override
			public boolean onKey(int keyCode, KeyEvent event) {
				if (keyCode == 4) {
					PannEditorActivity.this.finish();
				}
				return false;
			}
		});
		messageAlertDialog.show();
	}

	/**
	 * Stores the category list and chooses the post's category. With no channel name the first
	 * category is used. Otherwise the list is scanned for that code: a match stores its name and
	 * promo id and sets up the agreement row, and with no match the first category is used
	 * instead.
	 */
	public void onCategoriesLoaded(ArrayList<PannEditorCategoryList> categoryList) {
		if (categoryList == null) {
			Logger.error(PannEditorActivity.class.getSimpleName(), "category list is null");
			return;
		}
		this.categoryList = categoryList;
		boolean getCate = false;
		boolean isCateValid = true;
		if (DataUtil.isNotEmpty(editorInfo.getChannelName())) {
			// For channel "B" and codes [A, B, C]: A sets isCateValid true, B matches and clears
			// it, and C is ignored because getCate is already set, so B is kept and no fallback
			// runs.
			for (PannEditorCategoryList a : this.categoryList) {
				if (a.getCateCd().equals(editorInfo.getChannelName())) {
					getCate = true;
					isCateValid = false;
					editorInfo.setCategoryCode(a.getCateNm());
					editorInfo.setContentTitle(a.getPromoId());
					categoryText.setText(editorInfo.getCategoryCode());
					showAgreement(a);
				} else if (!getCate) {
					isCateValid = true;
				}
			}
			// Because a match has just set the category name, this branch runs only when a matched
			// category has an empty name; without a session the gender dialog opens, otherwise a
			// dialog offers the first category or closes the editor.
			if (DataUtil.isEmpty(editorInfo.getCategoryCode()) && !isCateValid) {
				if (DataUtil.isEmpty(AppConfig.getInstance().getSessionId())) {
					showGenderDialog();
				} else {
					MessageAlertDialog messageAlertDialog = new MessageAlertDialog(PannEditorActivity.this);
					messageAlertDialog.setTitleRes(R.string.alert);
					messageAlertDialog.setMessageRes(R.string.editor_category_limitaion);
					messageAlertDialog.setButtonTextRes(AlertDialog.BUTTON_NEGATIVE, R.string.cancel);
					messageAlertDialog.setButtonTextRes(AlertDialog.BUTTON_POSITIVE, R.string.confirm);
					messageAlertDialog.setButtonListener(new BaseAlertDialog.ButtonClickListener() {
						@Override
						public boolean onButtonClick(int buttonType) {
							if (buttonType == AlertDialog.BUTTON_POSITIVE) {
								PannEditorActivity.this.editorInfo.setCategoryCode(PannEditorActivity.this.categoryList
										.get(0).getCateNm());
								PannEditorActivity.this.editorInfo.setChannelName(PannEditorActivity.this.categoryList
										.get(0).getCateCd());
								PannEditorActivity.this.editorInfo.setContentTitle(PannEditorActivity.this.categoryList
										.get(0).getPromoId());
								PannEditorActivity.this.categoryText.setText(PannEditorActivity.this.editorInfo
										.getCategoryCode());
							} else {
								PannEditorActivity.this.finish();
							}
							return false;
						}
					});
					messageAlertDialog.show();
				}
			} else if (isCateValid) {
				editorInfo.setCategoryCode(this.categoryList.get(0).getCateNm());
				editorInfo.setChannelName(this.categoryList.get(0).getCateCd());
				editorInfo.setContentTitle(this.categoryList.get(0).getPromoId());
				categoryText.setText(editorInfo.getCategoryCode());
				showAgreement(this.categoryList.get(0));
			}
		} else {
			editorInfo.setCategoryCode(this.categoryList.get(0).getCateNm());
			editorInfo.setChannelName(this.categoryList.get(0).getCateCd());
			editorInfo.setContentTitle(this.categoryList.get(0).getPromoId());
			categoryText.setText(editorInfo.getCategoryCode());
			showAgreement(this.categoryList.get(0));
		}
	}

	/**
	 * Applies the write-form settings. For a passed editor info the title and channel are shown,
	 * and the nickname defaults to the device id when one exists. The watchers are attached after
	 * these setText calls, so the prefilled values are not validated; length limits and banned
	 * words then come from pageResult.
	 */
	public void onConfigLoaded(PageResult pageResult) {
		if (hasExistingInfo) {
			titleEdit.setText(editorInfo.getWriterId());
			channelText.setText(editorInfo.getContentTag());
		}
		String deviceId = AppConfig.getInstance().getDeviceId();
		if (DataUtil.isNotEmpty(deviceId)) {
			nicknameEdit.setText(deviceId);
		}
		nicknameEdit.addTextChangedListener(new FieldValidationWatcher(nicknameEdit, true));
		titleEdit.addTextChangedListener(new FieldValidationWatcher(titleEdit, false));
		applyConfigLimits(pageResult);
		updateSubmitState();
	}

	/**
	 * Hides the soft keyboard using the content field's window token; nothing happens once
	 * onDestroy has cleared the manager.
	 */
	public void hideKeyboard() {
		if (this.inputMethodManager != null) {
			this.inputMethodManager.hideSoftInputFromWindow(this.contentEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Sets the nickname length limit from getPage and the title limit from getPageSize, and parses
	 * the banned words from the message. Only the text between the first and second "/" is used,
	 * split on "(", "|" and ")", so "x/(a|b)" gives ["", "a", "b"].
	 */
	public void applyConfigLimits(PageResult pageResult) {
		InputFilter filter = new InputFilter.LengthFilter(pageResult.getPage());
		InputFilter filter2 = new InputFilter.LengthFilter(pageResult.getPageSize());
		nicknameEdit.setFilters(new InputFilter[] { filter });
		titleEdit.setFilters(new InputFilter[] { filter2 });

		String shortAbstact = pageResult.getMessage();
		// The appended space keeps a second element when nothing follows the slash: "x/" alone
		// splits to ["x"], and index 1 would throw. A message without any "/" still throws at
		// index 1.
		String[] matching_valueTemp = (shortAbstact + " ").split("[/]");
		validationWords = matching_valueTemp[1].trim().split("[(|)]");
	}

	/**
	 * A null result from the loader is ignored; otherwise the post fills the views through
	 * restoreEditorInfo.
	 */
	public void restoreInfo(PannEditorInfo info) {
		if (info == null) {
			return;
		}
		restoreEditorInfo(info);
	}

	/**
	 * Applies a draft returned from the draft list. Its fields are copied into the existing
	 * editorInfo, the nickname and title fields change only for non-empty values, and uploadList
	 * and photoList are rebuilt from the draft's files.
	 */
	public void applyTempSave(PannEditorInfo info) {
		if (info == null) {
			return;
		}
		this.editorInfo.setSubject(info.getSubject());
		this.editorInfo.setWriterId(info.getWriterId());
		this.editorInfo.setChannelName(info.getChannelName());
		this.editorInfo.setCategoryCode(info.getCategoryCode());
		this.editorInfo.setContentTitle(info.getContentTitle());
		this.editorInfo.setContentTag(info.getContentTag());
		this.editorInfo.setUploadFiles(info.getUploadFiles());
		this.editorInfo.setTalkList(info.getTalkList());
		this.editorInfo.setLinkUrl(info.getLinkUrl());

		if (DataUtil.isNotEmpty(info.getShareMode())) {
			channelIconCheck.setChecked(info.getShareMode().equals("Y"));
		}


		// Empty draft values leave whatever the user has already typed in the field.
		if (DataUtil.isNotEmpty(info.getSubject())) {
			nicknameEdit.setText(info.getSubject());
		}
		if (DataUtil.isNotEmpty(info.getWriterId())) {
			titleEdit.setText(info.getWriterId());
		}
		categoryText.setText(info.getCategoryCode());
		channelText.setText(info.getContentTag());

		//이미지 리스트 초기화
		if (uploadList != null) {
			uploadList.clear();
			uploadList = null;
		}

		uploadList = info.getUploadFiles();

		if (photoList != null) {
			photoList.clear();
			photoList = null;
		}

		photoList = new ArrayList<ThumbImageItem>();

		// Only type 1 items are images; their thumbnails become the photo selection later passed
		// to the photobox.
		for (UploadFileData i : uploadList) {
			if (i.getType() == 1) {
				photoList.add(i.getThumbImageItem());
			}
		}

		if (uploadList.size() > 0) {
			adapter = new EditorPhotoListAdapter(PannEditorActivity.this, uploadList, loadMode);
			listView.setAdapter(adapter);
		}

		updateSubmitState();
		refreshAdapter();
	}

	/**
	 * Sends the post. The submitting flag stops repeated calls until resetSubmitLock runs; view
	 * values are copied into editorInfo first because the uploader receives editorInfo, and
	 * submitted is set so the back key no longer asks to save.
	 */
	public void submitEditor() {
		if (submitting) return;
		submitting = true;
		syncEditorInfoFromViews();
		new PannWriteUploader(this, editorInfo, loadMode).startUpload();

		submitted = true;
	}

	/**
	 * Copies the current view values into editorInfo for upload: title as writer id, nickname as
	 * subject, the items, the channel text as content tag and the share flag. A channel cleared
	 * with btn_clear_channel reaches editorInfo only here.
	 */
	public void syncEditorInfoFromViews() {
		editorInfo.setWriterId(titleEdit.getText().toString());
		editorInfo.setSubject(nicknameEdit.getText().toString());
		editorInfo.setUploadFiles(uploadList);
		editorInfo.setContentTag(channelText.getText().toString());

		this.channelIconFlag = this.channelIconCheck.isChecked() ? "Y" : "N";
		this.editorInfo.setShareMode(this.channelIconFlag);

		// Each call keeps one empty MyTalk at the end of the list that editorInfo itself holds,
		// replacing the one added by an earlier call.
		ArrayList<MyTalk> tempSeriesTalk = this.editorInfo.getTalkList();
		if (tempSeriesTalk != null && appendedSeriesTalk != null) {
			tempSeriesTalk.remove(appendedSeriesTalk);
		}
		if (tempSeriesTalk != null && tempSeriesTalk.size() > 0) {
			appendedSeriesTalk = new MyTalk();
			tempSeriesTalk.add(appendedSeriesTalk);
			this.editorInfo.setTalkList(tempSeriesTalk);
		}

		// Runs only when a post is being modified and a snapshot exists; it works out which
		// previously uploaded photos were removed.
		if (loadMode && originalPhotoList != null) {
			// photos that are already uploaded keep a remote URL
			ArrayList<ThumbImageItem> afterModifyTemp = new ArrayList<ThumbImageItem>();
			for (ThumbImageItem a : photoList) {
				if (a.getOriginalUrl().startsWith(URL_PREFIX)) {
					afterModifyTemp.add(a);
				}
			}

			// Every snapshot entry whose URL is still among the remote photos is dropped. What
			// remains, the removed photos, is sent with setThumbItems.
			for (int i = originalPhotoList.size() - 1; i >= 0; i--) {
				// Walking i downward keeps the remaining indices valid after remove(i). Snapshot
				// [A, B, C] and current photos [A, C, L], where L is local, leave [B]; since the
				// snapshot itself shrinks, a later call starts from the reduced list.
				for (ThumbImageItem b : afterModifyTemp) {
					if (originalPhotoList.get(i).getOriginalUrl().equals(b.getOriginalUrl())) {
						originalPhotoList.remove(i);
						break;
					}
				}
			}

			editorInfo.setThumbItems(originalPhotoList);
		}
	}

	/**
	 * Builds a new adapter on the current uploadList and scrolls to selectedIndex, and also shows
	 * the top divider that initViews hides.
	 */
	public void refreshAdapter() {
		optionView.findViewById(R.id.header_divider_top).setVisibility(View.VISIBLE);
		adapter = new EditorPhotoListAdapter(PannEditorActivity.this, uploadList, loadMode);
		listView.setAdapter(adapter);
		listView.setSelection(selectedIndex);
	}

	/**
	 * Moving an item onto its own position is ignored.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				adapter.moveItem(from, to);
			}
		}
	};

	/**
	 * After the adapter removes the item, the submit state is re-checked only once uploadList is
	 * null or empty.
	 */
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			adapter.removeItem(which);
			if (uploadList == null || uploadList.size() == 0) {
				updateSubmitState();
			}
		}
	};

	/**
	 * Lists the category names in categoryList order, so the picked index maps straight back to a
	 * category. When the list is not loaded yet, this tap only starts the load and no dialog
	 * appears.
	 */
	public void showCategoryPicker() {
		if (categoryList == null) {
			loadCategories();
			return;
		}
		int categoryLength = categoryList.size();
		ArrayList<String> itemList = new ArrayList<String>();

		for (int i = 0; i < categoryLength; i++) {
			itemList.add(categoryList.get(i).getCateNm());
		}
		ListAlertDialog listDialog = new ListAlertDialog(this, 0, REQUEST_CATEGORY);
		listDialog.setTitleRes(R.string.editor_category);
		listDialog.addItemList(itemList);
		listDialog.setButtonListener(this);
		listDialog.show();
	}

	/**
	 * The index which points into categoryList because the dialog items were built in the same
	 * order; the code, name and promo id are stored and the agreement row is reset for the new
	 * category.
	 */
	@Override
	public void onItemClick(int which, String itemText, int requestCode) {
		if (requestCode == REQUEST_CATEGORY) {
			categoryText.setText(itemText);
			editorInfo.setChannelName(this.categoryList.get(which).getCateCd());
			editorInfo.setCategoryCode(this.categoryList.get(which).getCateNm());
			editorInfo.setContentTitle(this.categoryList.get(which).getPromoId());
			showAgreement(this.categoryList.get(which));
		}
	}

	/**
	 * The channel screen needs the chosen category code, sent as category_code; without one an
	 * alert is shown instead.
	 */
	public void showChannelPicker() {
		if (DataUtil.isEmpty(editorInfo.getChannelName())) {

			MessageAlertDialog messageAlertDialog = new MessageAlertDialog(PannEditorActivity.this);
			messageAlertDialog.setTitleRes(R.string.alert);
			messageAlertDialog.setMessageRes(R.string.editor_no_category_code);
			messageAlertDialog.setButtonTextRes(AlertDialog.BUTTON_POSITIVE, R.string.confirm);
			messageAlertDialog.show();

		} else {
			Intent intent = new Intent(this, PannEditorChannelActivity.class);
			intent.putExtra("category_code", editorInfo.getChannelName());
			startActivityForResult(intent, REQUEST_CHANNEL);
		}
	}

	/**
	 * Unsaved content means a title or at least one item; a nickname alone does not count.
	 */
	public boolean hasUnsavedContent() {
		String title;
		if (hasExistingInfo) {
			title = this.editorInfo.getWriterId();
		} else {
			title = titleEdit.getText().toString().trim();
		}
		return ((DataUtil.isNotEmpty(title)) || uploadList.size() > 0);
	}

	/**
	 * Three-button exit prompt: confirm closes, the neutral button saves a draft and closes once
	 * it is stored, and cancel leaves the editor open.
	 */
	public void confirmExit() {
		MessageAlertDialog messageAlertDialog2 = new MessageAlertDialog(this);
		messageAlertDialog2.setTitleRes(R.string.alert);
		messageAlertDialog2.setMessageRes(R.string.editor_write_cancel);
		messageAlertDialog2.setButtonTextRes(AlertDialog.BUTTON_NEGATIVE, R.string.cancel);
		// The neutral button saves a draft.
		messageAlertDialog2.setButtonTextRes(AlertDialog.BUTTON_NEUTRAL, R.string.editor_temp_save);
		messageAlertDialog2.setButtonTextRes(AlertDialog.BUTTON_POSITIVE, R.string.confirm);
		messageAlertDialog2.setButtonListener(new BaseAlertDialog.ButtonClickListener() {
			@Override
			public boolean onButtonClick(int buttonType) {
				if (buttonType == AlertDialog.BUTTON_POSITIVE) {
					PannEditorActivity.this.finish();
				} else if (buttonType == AlertDialog.BUTTON_NEUTRAL) {
					saveTempAndExit();
				}
				return false;
			}
		});
		messageAlertDialog2.show();
	}

	/**
	 * Stores a copy of editorInfo as a draft. The activity closes only from the insert callback,
	 * which first records the returned id as the draft key; if execution throws, the error is
	 * logged and the editor stays open.
	 */
	public void saveTempAndExit() {
		PannEditorInfo info = buildEditorInfo();
		if (info == null) {
			return;
		}
		CoroutinesAsyncTask<PannEditorInfo, Void, Integer> tempTask = new TempSaveInsertTask(this, false,
				new TempSaveInsertTask.InsertListener() {
					@Override
					public void onInserted(int temp) {
						editorInfo.setDraftKey(String.valueOf(temp));
						PannEditorActivity.this.finish();
					}
				});
		try {
			tempTask.execute(info);
		} catch (Exception e) {
			Logger.error(PannEditorActivity.class.getSimpleName(), e);
		}
	}

	/**
	 * Returns null when there is no model; otherwise copies the listed fields into a new
	 * PannEditorInfo, takes the share mode from channelIconFlag and stores the current local time,
	 * formatted as "yyyy.MM.dd HH:mm", through setCoverImage.
	 */
	public PannEditorInfo buildEditorInfo() {
		if (this.editorInfo == null) {
			return null;
		}
		PannEditorInfo info = new PannEditorInfo();
		info.setChannelName(this.editorInfo.getChannelName());
		info.setCategoryCode(this.editorInfo.getCategoryCode());
		info.setContentBody(this.editorInfo.getContentBody());
		info.setContentTag(this.editorInfo.getContentTag());
		info.setSubject(this.editorInfo.getSubject());
		info.setSummary(this.editorInfo.getSummary());
		info.setWriterId(this.editorInfo.getWriterId());
		info.setUploadFiles(this.editorInfo.getUploadFiles());
		info.setTalkList(this.editorInfo.getTalkList());
		info.setDraftKey(this.editorInfo.getDraftKey());
		info.setLinkUrl(this.editorInfo.getLinkUrl());
		info.setShareMode(this.channelIconFlag);


		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		String strNow = sdfNow.format(date);

		info.setCoverImage(strNow);

		return info;
	}

	/**
	 * Requests the keyboard 500 ms later on the main thread, after enterTextEdit has made the
	 * content field visible and given it focus.
	 */
	public void showKeyboardDelayed() {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (inputMethodManager != null) {
					inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
				}
			}
		}, 500L);
	}

	/**
	 * Only RESULT_OK results are handled, and each branch reads extras from data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A picked channel is shown, stored as the content tag, and the list button gives way
			// to the clear button.
			if (requestCode == REQUEST_CHANNEL) {
				String channelString = data.getStringExtra("channel_name");
				channelText.setText(channelString);
				editorInfo.setContentTag(channelString);

				((ImageView) optionView.findViewById(R.id.btn_show_channel_list)).setVisibility(View.GONE);
				((ImageView) optionView.findViewById(R.id.btn_clear_channel)).setVisibility(View.VISIBLE);
			} else if (requestCode == REQUEST_PHOTOBOX) {
				// The photobox returns the full selection, which replaces photoList before
				// addSelectedPhotos syncs the adapter.
				photoList = data.getParcelableArrayListExtra("selected_photo_list");
				addSelectedPhotos();
			} else if (requestCode == REQUEST_SERIES) {
				ArrayList<MyTalk> seriesTalkListTemp = data.getParcelableArrayListExtra("series_talk");
				editorInfo.setTalkList(seriesTalkListTemp);
			} else if (requestCode == REQUEST_TEMP_SAVE) {
				PannEditorInfo paramEditorInfo = data.getParcelableExtra("temp_save");
				applyTempSave(paramEditorInfo);
			}
		}
	}

	/**
	 * The checked state lives in the view's tag as a Boolean; a view without a tag counts as
	 * unchecked.
	 */
	public boolean isAgreeChecked(View view) {
		Boolean checked = (Boolean) view.getTag();
		if (checked == null) {
			return false;
		} else {
			return checked.booleanValue();
		}
	}

	/**
	 * Sets the background and the tag together so the look and isAgreeChecked stay in step.
	 */
	public void setAgreeChecked(View view, boolean checked) {
		view.setBackgroundResource(checked ? R.drawable.small_box_tab : R.drawable.small_box_nor);
		view.setTag(checked);
	}

	/**
	 * Shows the agreement row only for categories that require it, and resets the box to the
	 * category's default each time a category is applied.
	 */
	public void showAgreement(PannEditorCategoryList category) {
		if (category.isUserAgree()) {
			((LinearLayout) optionView.findViewById(R.id.user_agree_layout)).setVisibility(View.VISIBLE);
			((TextView) optionView.findViewById(R.id.user_agree_text)).setText(category.getUserAgreeMsg());
			optionView.findViewById(R.id.header_divider_bottom).setVisibility(View.VISIBLE);
			if (category.isDefaultChk())
				setAgreeChecked(optionView.findViewById(R.id.user_agree_checkbox), true);
			else {
				setAgreeChecked(optionView.findViewById(R.id.user_agree_checkbox), false);
			}
		} else {
			((LinearLayout) optionView.findViewById(R.id.user_agree_layout)).setVisibility(View.GONE);
			optionView.findViewById(R.id.header_divider_bottom).setVisibility(View.GONE);
		}
	}

	/**
	 * Flips the stored state and returns the new value.
	 */
	public boolean toggleAgree(View view) {
		boolean agreeChecked = isAgreeChecked(view);
		setAgreeChecked(view, !agreeChecked);
		return !agreeChecked;
	}

	/**
	 * Points the selected item's thumbnail at a new image by URI and file path and resets its sort
	 * index to 0. Any exception, such as selectedIndex lying outside uploadList, is logged.
	 */
	public void replaceImage(Uri uri, String path) {
		try {
			this.uploadList.get(this.selectedIndex).getThumbImageItem().setLegacyUrl(path);
			this.uploadList.get(this.selectedIndex).getThumbImageItem()
					.setOriginalUrl(uri != null ? uri.toString() : "");
			this.uploadList.get(this.selectedIndex).getThumbImageItem().setSortIndex(0);

			refreshAdapter();
		} catch (Exception e) {
			Logger.error(PannEditorActivity.class.getSimpleName(), e);
		}
	}

	/**
	 * A text item opens the editor with its text for replacement. An image item opens a menu whose
	 * two options set pendingEditAction to 0 or 1 and open an empty editor; remote or GIF images
	 * get the menu for modified posts.
	 */
	public void onItemClick(int position) {
		this.selectedIndex = position;
		UploadFileData fileData = uploadList.get(position);
		switch (fileData.getType()) {
			case 0:
				enterTextEdit(fileData.getText());
				break;
			case 1:
				StatClick.sendPageStat(context, "ANN121");
				ThumbImageItem item = fileData.getThumbImageItem();

				boolean isMasahupUrl = item.getOriginalUrl().startsWith(URL_PREFIX)
						|| DataUtil.isGifUrl(context, item.getOriginalUrl());
				if (isMasahupUrl) {
					new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogStyle)).setCancelable(true)
							.setTitle(context.getString(R.string.editor_edit_photo))
							.setItems(R.array.editor_image_menu_for_modify, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case 0:
											pendingEditAction = 0;
											enterTextEdit(null);
											break;
										case 1:
											pendingEditAction = 1;
											enterTextEdit(null);
											break;
									}
								}
							}).show();
				} else {
					new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogStyle)).setCancelable(true)
							.setTitle(context.getString(R.string.editor_edit_photo))
							.setItems(R.array.editor_image_menu, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case 0:
											pendingEditAction = 0;
											enterTextEdit(null);
											break;
										case 1:
											pendingEditAction = 1;
											enterTextEdit(null);
											break;
									}
								}
							}).show();
				}
				break;
		}
	}

	/**
	 * Opens the content field in edit mode and hides the bottom bar. editingExistingText is set
	 * only for non-empty text, so null or "" leads to an insert or append in insertTextItem.
	 */
	public void enterTextEdit(String existingText) {
		editMode = true;
		actionBarView.setTitle(R.string.editor_navigation_title_02);
		actionBarView.setCompleteState(editMode, false);
		contentEdit.setVisibility(View.VISIBLE);
		contentEdit.requestFocus();

		if (DataUtil.isNotEmpty(existingText)) {
			contentEdit.setText(existingText);
			contentEdit.setSelection(existingText.length());
			editingExistingText = true;
		} else {
			editingExistingText = false;
		}
		((LinearLayout) findViewById(R.id.editor_bottom_bar_edit_mode)).setVisibility(View.GONE);
		showKeyboardDelayed();
	}

	/**
	 * Leaves edit mode and clears the field, so any text not yet committed is dropped and the next
	 * entry starts empty.
	 */
	public void exitTextEdit() {
		hideKeyboard();
		editMode = false;
		actionBarView.setTitle(R.string.editor_navigation_title);
		contentEdit.setText("");
		contentEdit.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.editor_bottom_bar_edit_mode)).setVisibility(View.VISIBLE);
		updateSubmitState();
	}

	/**
	 * Same update as replaceImage, with the URI looked up from the file path; an empty string is
	 * stored when no URI is found.
	 */
	public void replacePhotoPath(String path) {
		try {
			this.uploadList.get(this.selectedIndex).getThumbImageItem().setLegacyUrl(path);
			this.uploadList.get(this.selectedIndex).getThumbImageItem().setOriginalUrl(
					DataUtil.findImageUriByPath(this, path) != null ? DataUtil.findImageUriByPath(this, path).toString()
							: "");
			this.uploadList.get(this.selectedIndex).getThumbImageItem().setSortIndex(0);

			refreshAdapter();
		} catch (Exception e) {
			Logger.error(PannEditorActivity.class.getSimpleName(), e);
		}
	}

	/**
	 * Shows the tutorial popup at the bottom left of the editor layout, 16 dp from the left edge
	 * and raised by the bottom bar's height.
	 */
	public void showTutorial() {
		CommonWriteRelativeLayout editorLayout = (CommonWriteRelativeLayout) findViewById(R.id.editor_layout);
		RelativeLayout bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);

		TutorialPopup tutorialPopup = new TutorialPopup(this);
		tutorialPopup.setTutorialType(0);
		tutorialPopup.showPopupAt(editorLayout, Gravity.BOTTOM | Gravity.LEFT,
				(int) DataUtil.dpToPxFloat(getApplicationContext(), 16.0F),
				bottomBar.getHeight());
	}

	/**
	 * Commits typed text as a type 0 item; blank text shows an alert and stays in edit mode.
	 * Existing text replaces the item at selectedIndex, a pending action 0 or 1 inserts at or
	 * after that position, and otherwise the item is appended.
	 */
	public void insertTextItem(String text) {
		if (DataUtil.isEmpty(text.trim())) {
			MessageAlertDialog messageAlertDialog = new MessageAlertDialog(PannEditorActivity.this);
			messageAlertDialog.setTitleRes(R.string.alert);
			messageAlertDialog.setMessageRes(R.string.editor_content_hint);
			messageAlertDialog.setButtonTextRes(AlertDialog.BUTTON_POSITIVE, R.string.confirm);
			messageAlertDialog.show();
			return;
		}
		UploadFileData data = new UploadFileData();
		data.setType(0);
		int lastIndex;
		if (editingExistingText) {
			data.setText(text);
			uploadList.set(this.selectedIndex, data);
			lastIndex = adapter.getCount() + 2;
		} else if (this.pendingEditAction == 0) {
			this.pendingEditAction = -1;
			adapter.insertText(this.selectedIndex, text);
			lastIndex = this.selectedIndex;
			listView.setSelection(lastIndex);
		} else if (this.pendingEditAction == 1) {
			this.pendingEditAction = -1;
			adapter.insertText(this.selectedIndex + 1, text);
			lastIndex = this.selectedIndex + 1;
		} else {
			data.setText(text);
			uploadList.add(data);
			lastIndex = adapter.getCount() + 2;
		}
		// The adapter is rebuilt before editorInfo receives the list and edit mode closes; the
		// scroll comes last because refreshAdapter has already moved the list to selectedIndex.
		refreshAdapter();
		editorInfo.setUploadFiles(uploadList);
		exitTextEdit();
		updateSubmitState();

		listView.setSelection(lastIndex);
	}

	/**
	 * Takes an item list produced elsewhere, stores it in editorInfo and notifies the current
	 * adapter; photoList is rebuilt from the image items only when isImg is true.
	 */
	public void setEditorItems(ArrayList<UploadFileData> uploadList, boolean isImg) {
		this.uploadList = null;
		this.uploadList = uploadList;
		this.editorInfo.setUploadFiles(uploadList);
		this.adapter.notifyDataSetChanged();

		if (isImg) {
			photoList.clear();

			for (UploadFileData i : this.uploadList) {
				if (i.getType() == 1) {
					photoList.add(i.getThumbImageItem());
				}
			}
		}
	}

	/**
	 * Leaves edit mode first, which drops any uncommitted text, then syncs the adapter with the
	 * photo selection and scrolls toward the end of the list.
	 */
	public void addSelectedPhotos() {
		if (this.editMode) exitTextEdit();
		if (photoList != null) {
			adapter.syncWithImages(photoList);
			updateSubmitState();
		}
		listView.smoothScrollToPosition(adapter.getCount() + 2);
	}

	/**
	 * readIntentExtras must run before initViews, which builds the adapter on uploadList;
	 * setupActionBar must precede initViews's updateSubmitState; bindListeners comes last, because
	 * it needs the views and starts the loaders.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.pann_editor_main);
		readIntentExtras();
		setupActionBar();
		initViews();
		bindListeners();
	}

	/**
	 * Builds the list with the option fields as header and the fake editor row as footer, finds
	 * the input views and hides both dividers until refreshAdapter or showAgreement shows them.
	 */
	public void initViews() {
		listView = (DragSortListView) findViewById(R.id.listview);
		adapter = new EditorPhotoListAdapter(PannEditorActivity.this, uploadList, loadMode);

		footerView = View.inflate(this, R.layout.pann_editor_fake, null);
		optionView = View.inflate(this, R.layout.pann_editor_option, null);

		listView.addHeaderView(optionView);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);

		channelIconCheck = (CheckBox) footerView.findViewById(R.id.editor_channel_icon_check);
		channelIconCheck.setOnClickListener(this);

		channelIconCheck.setChecked(channelIconFlag.equals("Y"));

		contentEdit = (EditText) findViewById(R.id.editor);
		nicknameEdit = (EditText) optionView.findViewById(R.id.editor_nickname);
		titleEdit = (EditText) optionView.findViewById(R.id.editor_title);
		categoryText = (TextView) optionView.findViewById(R.id.category);
		channelText = (TextView) optionView.findViewById(R.id.channel);

		optionView.findViewById(R.id.header_divider_top).setVisibility(View.GONE);
		optionView.findViewById(R.id.header_divider_bottom).setVisibility(View.GONE);

		((ImageView) optionView.findViewById(R.id.btn_show_channel_list)).setVisibility(View.VISIBLE);
		((ImageView) optionView.findViewById(R.id.btn_clear_channel)).setVisibility(View.GONE);
		updateSubmitState();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The keyboard is hidden whenever the screen pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (this.inputMethodManager != null) {
			this.inputMethodManager.hideSoftInputFromWindow(this.contentEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Releases references and clears the adapter; the keyboard is hidden before the input manager
	 * is dropped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		context = null;
		listView = null;
		if (this.inputMethodManager != null) {
			this.inputMethodManager.hideSoftInputFromWindow(this.contentEdit.getWindowToken(), 0);
			this.inputMethodManager = null;
		}
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
	}

	/**
	 * In edit mode, back first hides a visible keyboard and only then leaves edit mode. Outside
	 * it, the exit prompt appears when there is unsaved content and nothing has been submitted.
	 */
	@Override
	public void onBackPressed() {
		if (editMode) {
			if (keyboardVisible) {
				hideKeyboard();
			} else {
				exitTextEdit();
			}
		} else {
			if (hasUnsavedContent() && !submitted) {
				confirmExit();
			} else {
				finish();
			}
		}
	}

	/**
	 * Shows the tutorial on every focus change while the preference reads true, which is also the
	 * default when it is unset.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		boolean loadTemp = PreferenceUtil.getInstance().getBoolean(this, "tutorial_load_show", true);

		if (loadTemp) {
			showTutorial();
		}
	}

	/**
	 * Records keyboard visibility for onBackPressed.
	 */
	@Override
	public void onKeyboardShown(boolean isShown) {
		keyboardVisible = isShown;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.select_category_layout:
				showCategoryPicker();

				break;
			case R.id.select_channel_layout:
				if (DataUtil.isNotEmpty(editorInfo.getChannelName())) {
					showChannelPicker();
				} else {
					Toast.makeText(getApplicationContext(), R.string.editor_no_category_code, Toast.LENGTH_SHORT).show();
				}
				break;
			// Only the displayed channel is cleared here; editorInfo's content tag follows at
			// submit, when syncEditorInfoFromViews reads channelText.
			case R.id.btn_clear_channel:
				if (DataUtil.isNotEmpty(channelText.getText())) {
					channelText.setText(null);

					((ImageView) optionView.findViewById(R.id.btn_show_channel_list)).setVisibility(View.VISIBLE);
					((ImageView) optionView.findViewById(R.id.btn_clear_channel)).setVisibility(View.GONE);
				}
				break;
			case R.id.user_agree_checkbox:
				toggleAgree(view);
				break;
			// The preview receives the title and the current items.
			case R.id.btn_preview: {
				String titleString = titleEdit.getText().toString();
				Intent intent = new Intent(this, PannEditorPreviewActivity.class);
				intent.putExtra("editor_title", titleString);
				intent.putExtra("editor_info", uploadList);
				startActivity(intent);
				break;
			}
			case R.id.footer_fake_editor_layout: {
				enterTextEdit(null);
				break;
			}
			// Text still in the editor is committed first so it stays in the list, then the same
			// permission check as the draft menu guards opening the photobox with the current
			// selection.
			case R.id.btn_load_photobox: {
				StatClick.sendPageStat(context, "ANN118");
				if (editMode) {
					if (DataUtil.isNotEmpty(contentEdit.getText().toString())) {
						insertTextItem(contentEdit.getText().toString());
					}
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!PermissionUtils.hasPermissions(this, PannMainActivity.storagePermissions)) {
						if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							Logger.info(TAG_ANDROID_M, "Displaying storage permission rationale to provide additional context.");
							Toast.makeText(PannEditorActivity.this,
									R.string.permission_downimage_rationale, Toast.LENGTH_SHORT).show();
						} else {
							Logger.info(TAG_ANDROID_M, "not granted. guild to set the permission");
							Toast.makeText(PannEditorActivity.this,
									R.string.permission_need_permission, Toast.LENGTH_SHORT).show();
						}
						requestPermissions(PannMainActivity.storagePermissions, 1);
					} else {
						Logger.info(TAG_ANDROID_M, "Storage permissions have already been granted. Handle skai.txt!");
						Intent uploadIntent = new Intent(this, PhotoboxActivity.class);
						uploadIntent.putExtra("selected_photo_list", photoList);
						uploadIntent.putExtra("from_reply", false);
						startActivityForResult(uploadIntent, REQUEST_PHOTOBOX);
					}
				} else {
					Logger.info(TAG_ANDROID_M, "Storage permissions have already been granted. Handle skai.txt!");
					Intent uploadIntent = new Intent(this, PhotoboxActivity.class);
					uploadIntent.putExtra("selected_photo_list", photoList);
					uploadIntent.putExtra("from_reply", false);
					startActivityForResult(uploadIntent, REQUEST_PHOTOBOX);
				}
				break;
			}
			case R.id.btn_load: {
				StatClick.sendPageStat(context, "ANN120");
				showLoadMenu();
				break;
			}
			// Keeps channelIconFlag and editorInfo's share mode in step with the checkbox.
			case R.id.editor_channel_icon_check:
				boolean isChecked = channelIconCheck.isChecked();
				channelIconFlag = isChecked ? "Y" : "N";
				editorInfo.setShareMode(channelIconFlag);
				if (isChecked) {
					StatClick.sendPageStat(context, "ANN263");
				} else {
					StatClick.sendPageStat(context, "ANN264");
				}
				break;
		}
	}

	/**
	 * Clears the submitting flag one second later on the main thread, letting submitEditor run
	 * again.
	 */
	public void resetSubmitLock() {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				submitting = false;
			}
		}, 1000L);
	}

	/**
	 * Deletes depth-first, removing files and subfolders before their parent, because File.delete
	 * cannot remove a directory that still has contents.
	 */
	private void deleteDirectory(String path) {
		File dir = new File(path);
		if (dir.exists()) {
			for (File f : dir.listFiles()) {
				if (f.isDirectory())
					deleteDirectory(f.getAbsolutePath());
				else
					f.delete();
			}
			dir.delete();
		}
	}
}
