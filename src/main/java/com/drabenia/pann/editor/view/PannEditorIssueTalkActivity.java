/*
 * Runs the screen for writing or modifying an issue-talk post. The screen is a drag-sortable list
 * of text blocks. Its header holds the nickname, title, cover photo and agreement checkbox, and
 * its footer opens a full-screen text editor. onCreate runs initData, initTitleBar, initViews and
 * then bindListeners, and the last of these starts a loader for the form or for the existing post.
 * Public methods such as onUserInfoLoaded, onEditorInfoLoaded, applyEditorInfo and applyTempSave
 * put loaded data into the shared fields uploadFiles, selectedPhotos and coverFile. The cover
 * photo is kept apart from uploadFiles and is put at index 0 only when building data for preview,
 * temp save or upload. refreshSaveState runs after each change and decides whether the title bar's
 * complete button is enabled.
 */
package com.drabenia.pann.editor.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.dialog.BaseAlertDialog;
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
import com.drabenia.pann.editor.photobox.view.PhotoboxIssueTalkActivity;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifImageView;

public class PannEditorIssueTalkActivity extends AppCompatActivity implements ActionBar2.OnButtonClickListener, View.OnClickListener, CommonWriteRelativeLayout.KeyboardShownListener {
	/**
	 * syncEditorFields treats a photo whose url starts with this prefix as already on the server;
	 * the prefix also matches https urls.
	 */
	private static final String HTTP_SCHEME = "http";
	public static final String LOG_TAG = "Android M";

	private final int REQUEST_NONE = 100;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult matches them to pick which
	 * result to apply.
	 */
	private final int REQUEST_CHANNEL = 101;
	private final int REQUEST_PHOTOS = 102;
	private final int REQUEST_SERIES = 103;
	private final int REQUEST_TEMP_SAVE = 104;

	private final int TYPE_TEXT = 0;
	/**
	 * Compared with UploadFileData.getType(); after loading, photo entries are taken out of
	 * uploadFiles into selectedPhotos and coverFile, so the list mostly holds text blocks.
	 */
	private final int TYPE_PHOTO = 1;
	private final int TYPE_OTHER = 2;

	private final int MODE_NORMAL = 0;
	private final int MODE_EDIT = 1;

	private final int SORT_NONE = 0;
	private final int SORT_ASC = 1;
	private final int SORT_DESC = 2;

	private Context context = null;

	private ActionBar2 titleBar = null;

	private DragSortListView listView = null;

	private EditorOrderListAdapter listAdapter = null;
	private PannEditorInfo editorInfo = null;
	/**
	 * Ordered blocks of the post shown by the list adapter; several methods swap in a new list
	 * object, and refreshListAdapter then builds an adapter around the current one.
	 */
	private ArrayList<UploadFileData> uploadFiles = null;
	/**
	 * The single photo row shown in the header; buildEditorInfo, syncEditorFields and the preview
	 * button put it at index 0 of a file list.
	 */
	private UploadFileData coverFile = null;

	/**
	 * Current photo selection, exchanged with the photo box activity through the
	 * "selected_photo_list" extra.
	 */
	private ArrayList<ThumbImageItem> selectedPhotos = null;
	/**
	 * Snapshot of the photos an existing post had when applyEditorInfo loaded it; syncEditorFields
	 * trims it in modify mode.
	 */
	private ArrayList<ThumbImageItem> originalPhotos = null;

	private EditText editorEdit = null;

	private View headerView = null;
	private EditText nicknameEdit = null;
	private EditText titleEdit = null;
	private LinearLayout photoContainer = null;
	private View footerView = null;

	private InputMethodManager inputMethodManager = null;

	/**
	 * Updated by onKeyboardShown; onBackPressed uses it so the first back press in the editor only
	 * hides the keyboard.
	 */
	private boolean keyboardShown = false;
	private boolean editMode = false;
	/**
	 * When true, addTextItem replaces the block at selectedIndex instead of inserting a new one.
	 */
	private boolean editingExistingText = false;

	/**
	 * Set by initData when the intent carries a non-empty "pann_id"; it picks the loader and the
	 * upload mode.
	 */
	private boolean isModifyMode = false;
	
	private String seriesId;

	/**
	 * Once true, onBackPressed no longer asks to confirm leaving.
	 */
	private boolean uploadStarted = false;
	/**
	 * True when the intent carried an "editor_info" parcel; the writer id then comes from
	 * editorInfo instead of the title field.
	 */
	private boolean hasEditorInfo = false;

	private ArrayList<PannEditorCategoryList> categoryList = null;

	/**
	 * List position of the last tapped text block; addTextItem uses it for replace and insert.
	 */
	private int selectedIndex = 0;
	/**
	 * Read by addTextItem: 0 inserts at selectedIndex, 1 inserts after it, and any other value
	 * appends; it goes back to -1 after use.
	 */
	private int pendingTextAction = -1;

	/**
	 * Filled by applyCategoryRule; entry 0 is skipped by ValidatingTextWatcher.
	 */
	private String[] forbiddenWords = null;

	private String serviceCode = "30102";
	private String serviceGroup = "F";

	private ImageSize thumbSize = null;
	/**
	 * RGB_565 stores two bytes per pixel, half of ARGB_8888, so cached thumbnails take less
	 * memory.
	 */
	private DisplayImageOptions imageOptions = null;

	/**
	 * Views of the cover row; they are inflated once in initViews and added to photoContainer
	 * again by showThumbnails.
	 */
	private View coverItemView = null;
	private GifImageView coverGifView = null;
	private ImageView dragHandle = null;
	private RelativeLayout photoLayout = null;
	private ImageView gifIcon = null;

	/**
	 * Tells onResume to take the cover photo entry back out of uploadFiles after the preview
	 * screen.
	 */
	private boolean returningFromPreview = false;
	/**
	 * Guard against a second upload while one is starting; resetUploadGuard clears it.
	 */
	private boolean submitting = false;

	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop onto the same position changes nothing, so the adapter and save state are
			// left alone.
			if (from != to) {
				listAdapter.moveItem(from, to);
				refreshSaveState();
			}
		}
	};

	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			listAdapter.removeItem(which);
			refreshSaveState();
		}
	};

	private void initTitleBar() {
		titleBar = new ActionBar2(context);
		// The custom title bar replaces the default one, and the support action bar shows only
		// this custom view.
		titleBar.setLeftButton(1);
		titleBar.setRightButton(2);
		titleBar.setTitle(R.string.editor_navigation_issuetalk_title);
		titleBar.setOnButtonClicklistener(this);

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(titleBar);

		// The cast needs the custom view to sit inside a Toolbar; zero insets let the bar use the
		// full width.
		Toolbar parent = (Toolbar) titleBar.getParent();
		parent.setContentInsetsAbsolute(0, 0);
	}

	/**
	 * Asks ModifyLoader for the existing post named by the summary that initData stored; failures
	 * are only logged, so the form stays empty.
	 */
	public void loadEditorInfo() {
		ModifyLoader loader = new ModifyLoader(this);

		try {
			loader.loadModify(editorInfo.getSummary(), serviceGroup);
		} catch (Exception e) {
			Logger.error(PannEditorIssueTalkActivity.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Requests the blank write form; any exception is logged and the screen stays as it is.
	 */
	public void loadDraftEditor() {
		WriteFormLoader loader = new WriteFormLoader(this);

		try {
			loader.loadWriteForm();
		} catch (Exception e) {
			Logger.error(PannEditorIssueTalkActivity.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Requests the category list for serviceGroup; failures are only logged.
	 */
	public void loadTempEditor() {
		CategoryLoader loader = new CategoryLoader(this, serviceGroup);

		try {
			loader.loadCategories();
		} catch (Exception e) {
			Logger.error(PannEditorIssueTalkActivity.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Takes a snapshot with buildEditorInfo and stores it as a temp save; when the insert reports
	 * its key, that key becomes the draft key and the screen closes.
	 */
	public void saveEditorInfo() {
		PannEditorInfo info = buildEditorInfo();

		if (info == null) {
			return;
		}

		CoroutinesAsyncTask<PannEditorInfo, Void, Integer> insertTask = new TempSaveInsertTask(this, false, new TempSaveInsertTask.InsertListener() {
			@Override
			public void onInserted(int keyLine) {
				editorInfo.setDraftKey(String.valueOf(keyLine));
				finish();
			}
		});

		try {
			insertTask.execute(info);
		} catch (Exception e) {
			Logger.error(PannEditorIssueTalkActivity.class.getSimpleName(), e);
		}

	}

	/**
	 * The submitting flag stops repeated taps from starting a second upload. syncEditorFields must
	 * run before the uploader so editorInfo carries the current fields and the cover photo.
	 */
	public void uploadEditor() {
		if (submitting) {
			return;
		}

		submitting = true;

		syncEditorFields();

		PannWriteUploader uploader = new PannWriteUploader(this, editorInfo, isModifyMode);
		uploader.startUpload();

		// Set after the upload starts so that a back press from then on closes without the cancel
		// dialog.
		uploadStarted = true;
	}

	public boolean hasUnsavedContent() {
		// The key is the stored writer id when the screen opened with editor info, and the trimmed
		// title text otherwise. For example, a new post with an empty title and one photo picked
		// still counts as unsaved.
		String contentKey = hasEditorInfo ? editorInfo.getWriterId() : titleEdit.getText().toString().trim();

		return DataUtil.isNotEmpty(contentKey) || uploadFiles.size() > 0 || selectedPhotos.size() > 0;
	}

	/**
	 * Clears the double-submit guard on the main thread 1000 ms later, so a new upload can start
	 * only after that pause.
	 */
	public void resetUploadGuard() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				submitting = false;
			}
		}, 1000);
	}

	/**
	 * Leaves the full-screen editor. The editor text is cleared so the next startTextEdit begins
	 * empty, and the bottom bar comes back.
	 */
	public void exitEditMode() {
		hideKeyboard();

		editMode = false;

		titleBar.setTitle(R.string.editor_navigation_issuetalk_title);
		editorEdit.setText("");
		editorEdit.setVisibility(View.GONE);

		LinearLayout bottomBar = (LinearLayout) findViewById(R.id.editor_bottom_bar_edit_mode);
		bottomBar.setVisibility(View.VISIBLE);

		refreshSaveState();
	}

	public void hideKeyboard() {
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(editorEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Must run before initViews, because the adapter there is built on the lists created here. An
	 * "editor_info" extra supplies the existing upload files. A non-empty "pann_id" becomes the
	 * summary and turns on modify mode.
	 */
	public void initData() {
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		uploadFiles = new ArrayList<UploadFileData>();
		selectedPhotos = new ArrayList<ThumbImageItem>();

		Intent intent = getIntent();
		PannEditorInfo info = intent.getParcelableExtra("editor_info");
		String issueTalkMode = intent.getStringExtra("pann_id");

		if (info == null) {
			editorInfo = new PannEditorInfo();
		} else {
			editorInfo = info;
			uploadFiles = info.getUploadFiles();
			hasEditorInfo = true;
		}

		if (DataUtil.isNotEmpty(issueTalkMode)) {
			editorInfo.setSummary(issueTalkMode);
			isModifyMode = true;
		}

		editorInfo.setChannelName(serviceCode);
		thumbSize = new ImageSize(80, 80);
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Must run after initViews, because it looks up views inside the header, footer and cover row.
	 * In modify mode without editor info the existing post is loaded; every other case loads the
	 * write form.
	 */
	public void bindListeners() {
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);

		ImageView checkboxImageView = (ImageView) headerView.findViewById(R.id.user_agree_checkbox);
		checkboxImageView.setOnClickListener(this);

		RelativeLayout footerButton = (RelativeLayout) footerView.findViewById(R.id.footer_fake_editor_layout);
		footerButton.setOnClickListener(this);

		ImageView photoboxButton = (ImageView) findViewById(R.id.btn_load_photobox);
		photoboxButton.setOnClickListener(this);

		TextView loadButton = (TextView) findViewById(R.id.btn_load);
		loadButton.setOnClickListener(this);

		TextView previewButton = (TextView) findViewById(R.id.btn_preview);
		previewButton.setOnClickListener(this);

		RelativeLayout coverRemoveButton = photoLayout;
		coverRemoveButton.setOnClickListener(this);

		ImageView removeButton = (ImageView) coverItemView.findViewById(R.id.click_remove);
		removeButton.setOnClickListener(this);

		if (isModifyMode) {
			if (hasEditorInfo) {
				loadDraftEditor();
			} else {
				loadEditorInfo();
			}
		} else {
			loadDraftEditor();
		}

	}

	/**
	 * Only RESULT_OK is handled, so a cancelled child screen leaves the state unchanged; on OK the
	 * result intent is read without a null check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CHANNEL) {
				String channelName = data.getStringExtra("channel_name");
				editorInfo.setContentTag(channelName);

				// Once a channel is chosen, the header hides the list button and shows the clear
				// button.
				headerView.findViewById(R.id.btn_show_channel_list).setVisibility(View.GONE);
				headerView.findViewById(R.id.btn_clear_channel).setVisibility(View.VISIBLE);
			} else if (requestCode == REQUEST_PHOTOS) {
				// The returned selection replaces the old one as a whole, not merged with it.
				selectedPhotos = data.getParcelableArrayListExtra("selected_photo_list");
				onPhotosSelected();
			} else if (requestCode == REQUEST_SERIES) {
				ArrayList<MyTalk> seriesTalks = data.getParcelableArrayListExtra("series_talk");
				editorInfo.setTalkList(seriesTalks);
			} else if (requestCode == REQUEST_TEMP_SAVE) {
				PannEditorInfo tempInfo = data.getParcelableExtra("temp_save");
				applyTempSave(tempInfo);
			}
		}
	}

	/**
	 * Back steps out one level at a time. In the editor the first press hides the keyboard and the
	 * next leaves the editor. Outside it, unsaved content asks for confirmation unless an upload
	 * has started.
	 */
	@Override
	public void onBackPressed() {
		if (editMode) {
			if (keyboardShown) {
				hideKeyboard();
			} else {
				exitEditMode();
			}
		} else if (hasUnsavedContent() && !uploadStarted) {
			confirmCancel();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_load:
				StatClick.requestDummyApi(context, "ANN258");
				showLoadDialog();
				break;
			case R.id.btn_load_photobox:
				StatClick.requestDummyApi(context, "ANN259");

				// keep the text being edited before leaving for the photo box
				if (editMode && DataUtil.isNotEmpty(editorEdit.getText().toString())) {
					addTextItem(editorEdit.getText().toString());
				}

				// Before Android M there are no runtime permissions, so the photo box opens at
				// once. On later versions it opens only on a press where storage permission is
				// already held; otherwise the permission request is made with request code 1.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionUtils.hasPermissions(this, PannMainActivity.storagePermissions)) {
					Logger.debug(LOG_TAG, "Storage permissions have already been granted. Handle skai.txt!");
					Intent photoIntent = new Intent(this, PhotoboxIssueTalkActivity.class);
					photoIntent.putExtra("selected_photo_list", selectedPhotos);
					photoIntent.putExtra("from_reply", false);
					startActivityForResult(photoIntent, REQUEST_PHOTOS);
				} else {
					if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						Logger.debug(LOG_TAG, "Displaying storage permission rationale to provide additional context.");
						Toast.makeText(this, R.string.permission_downimage_rationale, Toast.LENGTH_SHORT).show();
					} else {
						Logger.debug(LOG_TAG, "not granted. guild to set the permission");
						Toast.makeText(this, R.string.permission_need_permission, Toast.LENGTH_SHORT).show();
					}
					requestPermissions(PannMainActivity.storagePermissions, 1);
				}
				break;
			case R.id.btn_preview:
				String title = titleEdit.getText().toString();
				Intent previewIntent = new Intent(this, PannEditorPreviewActivity.class);
				previewIntent.putExtra("editor_title", title);

				// The cover goes in front of the text blocks only for the preview;
				// returningFromPreview makes onResume take the photo entries back out.
				if (coverFile != null) {
					uploadFiles.add(0, coverFile);
				}

				returningFromPreview = true;
				previewIntent.putExtra("editor_info", uploadFiles);
				startActivity(previewIntent);
				break;
			case R.id.click_remove:
				if (selectedPhotos != null) {
					selectedPhotos.clear();
				}

				// With coverFile null, the save, upload and preview paths stop adding a cover, and
				// the header row is detached.
				coverFile = null;
				photoContainer.removeView(coverItemView);
				break;
			case R.id.footer_fake_editor_layout:
				startTextEdit(null);
				break;
			case R.id.user_agree_checkbox:
				toggleAgree(v);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.pann_editor_main);

		// The order matters: data first, then the title bar, views, and finally the listeners and
		// loaders that use those views.
		initData();
		initTitleBar();
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		context = null;
		listView = null;

		// Hides the keyboard before dropping the manager, because the window token comes from
		// editorEdit.
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(editorEdit.getWindowToken(), 0);
			inputMethodManager = null;
		}

		if (listAdapter != null) {
			listAdapter.clear();
			listAdapter = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(editorEdit.getWindowToken(), 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (returningFromPreview) {
			// the cover photo was put into the list only for the preview
			for (int i = 0; i < uploadFiles.size(); i++) {
				UploadFileData data = uploadFiles.get(i);

				if (data.getType() == TYPE_PHOTO) {
					uploadFiles.remove(i);
				}
			}

			returningFromPreview = false;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
		// Checked on each focus change, gained or lost, and the tutorial shows as long as the
		// preference is true, which is its default.
		if (preferenceUtil.getBoolean(this, "tutorial_load_show", true)) {
			showTutorial();
		}
	}

	public void showTutorial() {
		CommonWriteRelativeLayout editorLayout = (CommonWriteRelativeLayout) findViewById(R.id.editor_layout);
		RelativeLayout bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);

		TutorialPopup popup = new TutorialPopup(this);
		popup.setTutorialType(0);
		// Anchored at the bottom left of the editor layout, 16dp in, and raised by the bottom
		// bar's height so it sits above the bar.
		popup.showPopupAt(editorLayout, Gravity.BOTTOM | Gravity.LEFT, (int) DataUtil.dpToPxFloat(getApplicationContext(), 16), bottomBar.getHeight());
	}

	public void initViews() {
		listView = (DragSortListView) findViewById(R.id.listview);

		listAdapter = new EditorOrderListAdapter(this, uploadFiles, isModifyMode);
		View fakeEditorView = View.inflate(this, R.layout.pann_editor_fake_issuetalk, null);
		footerView = fakeEditorView;
		
		View editorOption = View.inflate(this, R.layout.pann_editor_option_issuetalk, null);
		headerView = editorOption;
		
		photoContainer = (LinearLayout) editorOption.findViewById(R.id.editor_list_photo_view);

		((DragSortListView) listView).addHeaderView(editorOption);
		((DragSortListView) listView).addFooterView(fakeEditorView);

		((DragSortListView) listView).setAdapter(listAdapter);

		editorEdit = (EditText) findViewById(R.id.editor);
		nicknameEdit = (EditText) headerView.findViewById(R.id.editor_nickname);
		titleEdit = (EditText) headerView.findViewById(R.id.editor_title);

		headerView.findViewById(R.id.header_divider_top).setVisibility(View.GONE);
		headerView.findViewById(R.id.header_divider_bottom).setVisibility(View.GONE);

		// Inflated without a parent; showThumbnails adds it to photoContainer.
		coverItemView = View.inflate(this, R.layout.pann_editor_list_row, null);
		coverGifView = (GifImageView) coverItemView.findViewById(R.id.photo);
		dragHandle = (ImageView) coverItemView.findViewById(R.id.drag_handle);
		photoLayout = (RelativeLayout) coverItemView.findViewById(R.id.photo_layout);
		gifIcon = (ImageView) coverItemView.findViewById(R.id.gif_icon);

		// Fields are still empty at this point, so the complete button starts disabled.
		refreshSaveState();
	}

	public void onPhotosSelected() {
		if (editMode) {
			exitEditMode();
		}

		if (selectedPhotos != null) {
			showThumbnails(selectedPhotos);
			refreshSaveState();
		}

		// Adding 2 covers the header and footer rows, so the scroll goes to the end of the list.
		listView.smoothScrollToPosition(listAdapter.getCount() + 2);
	}

	/**
	 * Also writes the nickname into editorInfo as the subject, and without editor info writes the
	 * title text as the writer id. The complete button is enabled only when nickname and writer id
	 * are non-empty and uploadFiles holds at least one text block. For example, files [photo] keep
	 * it disabled, while [photo, text] enable it.
	 */
	public void refreshSaveState() {
		String nickname = nicknameEdit.getText().toString().trim();
		String writerId;

		if (hasEditorInfo) {
			writerId = editorInfo.getWriterId();
		} else {
			writerId = titleEdit.getText().toString().trim();
			editorInfo.setWriterId(writerId);
		}

		editorInfo.setSubject(nickname);

		if (DataUtil.isNotEmpty(nickname) && DataUtil.isNotEmpty(writerId) && uploadFiles.size() > 0) {
			boolean hasText = false;

			for (UploadFileData data : uploadFiles) {
				if (data.getType() == TYPE_TEXT) {
					hasText = true;
				}
			}

			if (hasText) {
				titleBar.setCompleteState(false, true);
			}

			else {
				titleBar.setCompleteState(false, false);
			}

		} else {
			titleBar.setCompleteState(false, false);
		}
	}

	public PannEditorInfo buildEditorInfo() {
		if (editorInfo == null) {
			return null;
		}

		PannEditorInfo saveData = new PannEditorInfo();
		saveData.setChannelName(serviceCode);
		saveData.setLinkUrl(serviceGroup);
		saveData.setContentBody(editorInfo.getContentBody());
		saveData.setSubject(editorInfo.getSubject());
		saveData.setSummary(editorInfo.getSummary());
		saveData.setWriterId(editorInfo.getWriterId());

		// A copy, so putting the cover at index 0 does not change the list the adapter shows.
		ArrayList<UploadFileData> saveFiles = new ArrayList<UploadFileData>(uploadFiles);

		if (coverFile != null) {
			saveFiles.add(0, coverFile);
		}

		saveData.setUploadFiles(saveFiles);
		saveData.setTalkList(editorInfo.getTalkList());
		saveData.setDraftKey(editorInfo.getDraftKey());

		long currentTime = System.currentTimeMillis();
		Date currentDate = new Date(currentTime);
		// The cover image field receives the save time formatted as "yyyy.MM.dd HH:mm" in the
		// device's default locale and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		saveData.setCoverImage(dateFormat.format(currentDate));

		return saveData;
	}

	/**
	 * Copies the title and nickname fields into editorInfo and puts the cover into uploadFiles
	 * itself; the contains check keeps the cover from being added twice on repeated calls.
	 */
	public void syncEditorFields() {
		editorInfo.setWriterId(titleEdit.getText().toString());
		editorInfo.setSubject(nicknameEdit.getText().toString());

		if (coverFile != null) {
			if (!uploadFiles.contains(coverFile)) {
				uploadFiles.add(0, coverFile);
			}
		}

		editorInfo.setUploadFiles(uploadFiles);
		editorInfo.setChannelName(serviceCode);
		editorInfo.setLinkUrl(serviceGroup);

		ArrayList<MyTalk> seriesTalks = editorInfo.getTalkList();

		// When a series list is present, a new empty MyTalk is appended to it on each call.
		if (seriesTalks != null && seriesTalks.size() > 0) {
			MyTalk myTalk = new MyTalk();
			seriesTalks.add(myTalk);
			editorInfo.setTalkList(seriesTalks);
		}

		// In modify mode this prunes the snapshot of server photos. Suppose the originals are {A,
		// B} and the selection is {A (remote), L (local)}. Then prior is {A], the sizes 2 and 1
		// differ, and the originals become {B}. When every selected photo is remote, the originals
		// are left as they were.
		if (isModifyMode) {
			if (originalPhotos != null) {
				ArrayList<ThumbImageItem> priorPhotos = new ArrayList<ThumbImageItem>();

				// photos that are already on the server have remote urls
				for (ThumbImageItem item : selectedPhotos) {
					if (item.getOriginalUrl().startsWith(HTTP_SCHEME)) {
						priorPhotos.add(item);
					}
				}

				if (selectedPhotos.size() != priorPhotos.size()) {
					// Walks backwards so removing an entry does not shift entries still to be
					// visited.
					for (int i = originalPhotos.size() - 1; i >= 0; i--) {
						for (ThumbImageItem item : priorPhotos) {
							if (originalPhotos.get(i).getOriginalUrl().equals(item.getOriginalUrl())) {
								originalPhotos.remove(i);
								break;
							}
						}
					}
				}

				editorInfo.setThumbItems(originalPhotos);
			}
		}
	}

	/**
	 * A fresh adapter picks up whichever list uploadFiles now refers to; the selection then brings
	 * the last tapped block back into view.
	 */
	public void refreshListAdapter() {
		headerView.findViewById(R.id.header_divider_top).setVisibility(View.VISIBLE);

		listAdapter = new EditorOrderListAdapter(this, uploadFiles, isModifyMode);
		listView.setAdapter(listAdapter);

		listView.setSelection(selectedIndex);
	}

	public void openChannelPicker() {
		// Without a category code the channel screen cannot open, so an alert is shown instead.
		if (DataUtil.isEmpty(editorInfo.getChannelName())) {
			MessageAlertDialog alertDialog = new MessageAlertDialog(this);
			alertDialog.setTitleRes(R.string.alert);
			alertDialog.setMessageRes(R.string.editor_no_category_code);
			alertDialog.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
			alertDialog.show();
		} else {
			Intent channelIntent = new Intent(this, PannEditorChannelActivity.class);
			channelIntent.putExtra("category_code", editorInfo.getChannelName());
			startActivityForResult(channelIntent, REQUEST_CHANNEL);
		}
	}

	public void confirmCancel() {
		MessageAlertDialog cancelAlert = new MessageAlertDialog(this);
		cancelAlert.setTitleRes(R.string.alert);
		cancelAlert.setMessageRes(R.string.editor_write_cancel);
		cancelAlert.setButtonTextRes(DialogInterface.BUTTON_NEGATIVE, R.string.cancel);
		cancelAlert.setButtonTextRes(DialogInterface.BUTTON_NEUTRAL, R.string.editor_temp_save);
		cancelAlert.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
		cancelAlert.setButtonListener(new BaseAlertDialog.ButtonClickListener() {
			@Override
			public boolean onButtonClick(int buttonType) {
				// Positive closes and discards; neutral temp-saves, and the screen closes once the
				// insert finishes; negative only dismisses the dialog.
				if (buttonType == DialogInterface.BUTTON_POSITIVE) {
					finish();
				} else if (buttonType == DialogInterface.BUTTON_NEUTRAL) {
					saveEditorInfo();
				}
				return false;
			}
		});
		cancelAlert.show();
	}

	public void showKeyboardDelayed() {
		final Handler handler = new Handler(Looper.getMainLooper());
		// The 500 ms delay lets the editor become visible and focused before the keyboard is
		// forced open.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (inputMethodManager != null) {
					inputMethodManager.showSoftInput(editorEdit, InputMethodManager.SHOW_FORCED);
				}
			}
		}, 500);
	}

	public void showLoadDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogStyle));

		alertDialogBuilder
			.setCancelable(true)
			.setTitle(context.getString(R.string.editor_bottom_bar_load))
			.setItems(R.array.editor_load_list, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 opens the temp-save list, behind the storage permission on Android M
					// and later; item 1 opens the series picker with the current post id and
					// selection.
					if (which == 0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (PermissionUtils.hasPermissions(context, PannMainActivity.storagePermissions)) {
								StatClick.requestDummyApi(context, "PNN013", null, null, null);
								Intent tempIntent = new Intent(context, TempSaveListActivity.class);
								tempIntent.putExtra("svcGb", "30102");
								startActivityForResult(tempIntent, REQUEST_TEMP_SAVE);
							} else {
								if (PannEditorIssueTalkActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									Logger.debug(LOG_TAG, "Displaying storage permission rationale to provide additional context.");
									Toast.makeText(context, R.string.permission_downimage_rationale, Toast.LENGTH_SHORT).show();
								} else {
									Logger.debug(LOG_TAG, "not granted. guild to set the permission");
									Toast.makeText(context, R.string.permission_need_permission, Toast.LENGTH_SHORT).show();
								}
								PannEditorIssueTalkActivity.this.requestPermissions(PannMainActivity.storagePermissions, 1);
							}
						} else {
							StatClick.requestDummyApi(context, "PNN013", null, null, null);
							Intent tempIntent = new Intent(context, TempSaveListActivity.class);
							tempIntent.putExtra("svcGb", "30102");
							startActivityForResult(tempIntent, REQUEST_TEMP_SAVE);
						}
					} else if (which == 1) {
						StatClick.requestDummyApi(context, "PNN014", null, null, null);
						Intent seriesIntent = new Intent(context, PannEditorSeriesTalkActivity.class);
						seriesIntent.putExtra("sereis_id", seriesId);
						seriesIntent.putExtra("pann_id", editorInfo.getSummary());
						seriesIntent.putExtra("selected_series", editorInfo.getTalkList());
						seriesIntent.putExtra("svcGb", serviceGroup);
						startActivityForResult(seriesIntent, REQUEST_SERIES);
					}
				}
			});
		alertDialogBuilder.show();
	}

	/**
	 * Replaces editorInfo and uploadFiles with the loaded post. The nickname field gets the device
	 * id from AppConfig, not a value from the post. The watchers are added after setText, so those
	 * first fills are not validated.
	 */
	public void applyEditorInfo(PannEditorInfo info) {
		editorInfo = info;
		uploadFiles = info.getUploadFiles();

		titleEdit.setText(info.getWriterId());

		String deviceId = AppConfig.getInstance().getDeviceId();
		nicknameEdit.setText(deviceId);

		nicknameEdit.addTextChangedListener(new ValidatingTextWatcher(nicknameEdit, true));
		titleEdit.addTextChangedListener(new ValidatingTextWatcher(titleEdit, false));

		for (UploadFileData uploadFileData : uploadFiles) {
			if (uploadFileData != null) {
				if (TYPE_PHOTO == uploadFileData.getType()) {
					ThumbImageItem item = uploadFileData.getThumbImageItem();

					String value = item.getUploadData().getResizedUrl();

					if (DataUtil.isNotEmpty(value)) {
						// Parses the resized-url string. For example, "file_link:X,file_nm:Y.gif"
						// gives original url X and tag Y.gif. A string missing either marker
						// throws ArrayIndexOutOfBoundsException.
						item.setOriginalUrl(value.split("file_link:")[1].split(",")[0]);
						item.setTagText(value.split("file_nm:")[1].split(",")[0]);
						selectedPhotos.add(item);
						showThumbnails(selectedPhotos);
					}
				}
			}
		}

		// Walks backwards so each photo entry is removed without skipping its neighbour, which
		// leaves only text blocks for the list.
		for (int i = uploadFiles.size() - 1; i >= 0; i--) {
			UploadFileData data = uploadFiles.get(i);

			if (data.getType() == TYPE_PHOTO) {
				uploadFiles.remove(i);
			}
		}

		// Snapshot of the photos as loaded, compared later by syncEditorFields in modify mode.
		originalPhotos = new ArrayList<ThumbImageItem>();

		for (ThumbImageItem thumbImageItem : selectedPhotos) {
			originalPhotos.add(thumbImageItem);
		}

		refreshSaveState();
		refreshListAdapter();
	}

	/**
	 * Blank or whitespace-only text shows an alert and leaves the editor open. Otherwise the block
	 * either replaces the one at selectedIndex, is inserted by the adapter, or is appended.
	 * nextIndex is where the list scrolls afterwards; count + 2 reaches past the header and
	 * footer.
	 */
	public void addTextItem(String text) {
		if (DataUtil.isEmpty(text.trim())) {
			MessageAlertDialog textAlertDialog = new MessageAlertDialog(this);
			textAlertDialog.setTitleRes(R.string.alert);
			textAlertDialog.setMessageRes(R.string.editor_content_hint);
			textAlertDialog.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
			textAlertDialog.show();
			return;
		}

		UploadFileData textData = new UploadFileData();
		textData.setType(TYPE_TEXT);
		int nextIndex;

		if (editingExistingText) {
			textData.setText(text);
			uploadFiles.set(selectedIndex, textData);
			nextIndex = listAdapter.getCount() + 2;
		} else {
			if (pendingTextAction == 0) {
				pendingTextAction = -1;
				nextIndex = selectedIndex;
				listAdapter.insertText(selectedIndex, text);
				listView.setSelection(nextIndex);
			} else if (pendingTextAction == 1) {
				pendingTextAction = -1;
				nextIndex = selectedIndex + 1;
				listAdapter.insertText(nextIndex, text);
			} else {
				textData.setText(text);
				uploadFiles.add(textData);
				nextIndex = listAdapter.getCount() + 2;
			}
		}

		refreshListAdapter();
		editorInfo.setUploadFiles(uploadFiles);
		exitEditMode();

		refreshSaveState();
		listView.setSelection(nextIndex);
	}

	/**
	 * Needs coverFile set: without it the call throws NullPointerException, which is caught and
	 * logged. The image URI is looked up from the path, an empty string stands for no match, and
	 * the selection becomes just this cover.
	 */
	public void setThumbImage(String imagePath) {
		try {
			coverFile.getThumbImageItem().setLegacyUrl(imagePath);

			String originalUrl = DataUtil.findImageUriByPath(this, imagePath) != null ? DataUtil.findImageUriByPath(this, imagePath).toString() : "";
			coverFile.getThumbImageItem().setOriginalUrl(originalUrl);
			coverFile.getThumbImageItem().setSortIndex(0);

			if (selectedPhotos != null) {
				selectedPhotos.clear();
				selectedPhotos.add(coverFile.getThumbImageItem());
				showThumbnails(selectedPhotos);
			}

			refreshListAdapter();
		} catch (Exception e) {
			Logger.error(PannEditorIssueTalkActivity.class.getSimpleName(), e);
		}
	}

	/**
	 * A null or empty argument opens the editor for a new block. Otherwise the editor opens with
	 * that text, puts the cursor at its end, and marks replace mode for addTextItem.
	 */
	public void startTextEdit(String existingText) {
		editMode = true;
		titleBar.setTitle(R.string.editor_navigation_title_02);
		titleBar.setCompleteState(editMode, false);

		editorEdit.setVisibility(View.VISIBLE);
		editorEdit.requestFocus();

		if (DataUtil.isNotEmpty(existingText)) {
			editorEdit.setText(existingText);
			editorEdit.setSelection(existingText.length());
			editingExistingText = true;
		} else {
			editingExistingText = false;
		}

		LinearLayout bottomBar = (LinearLayout) findViewById(R.id.editor_bottom_bar_edit_mode);
		bottomBar.setVisibility(View.GONE);

		showKeyboardDelayed();
	}

	public void showThumbnails(ArrayList<ThumbImageItem> imageItems) {
		// The cover row is detached before being added again below, so it is never a child twice.
		if (photoContainer.getChildCount() > 0) {
			photoContainer.removeView(coverItemView);
		}

		// Each photo with a url replaces coverFile, so the last one wins. For example, [a (url), b
		// (no url)] gives cover a.
		int count = imageItems.size();

		// the last photo with a url becomes the cover
		for (int i = 0; i < count; i++) {
			String originalUrl = imageItems.get(i).getOriginalUrl();

			if (DataUtil.isNotEmpty(originalUrl)) {
				coverFile = new UploadFileData();
				coverFile.setType(TYPE_PHOTO);
				coverFile.setThumbImageItem(imageItems.get(i));
			}
		}

		// coverFile is either set by the loop above or left over from an earlier call. Without one
		// there is no cover row to show.
		if (coverFile == null) {
			return;
		}

		ThumbImageItem coverThumb = coverFile.getType() == TYPE_PHOTO ? coverFile.getThumbImageItem() : null;

		if (coverThumb != null) {
			photoLayout.setVisibility(View.VISIBLE);

			String coverUrl = coverThumb.getOriginalUrl();

			// In modify mode the stored file name decides the gif badge by its ".gif" part;
			// without a name, or for new posts, DataUtil.isGifUrl checks the url.
			if (isModifyMode) {
				if (DataUtil.isNotEmpty(coverThumb.getTagText())) {
					if (coverThumb.getTagText().contains(".gif")) {
						gifIcon.setVisibility(View.VISIBLE);
					} else {
						gifIcon.setVisibility(View.GONE);
					}
				} else {
					if (DataUtil.isGifUrl(context, coverUrl)) {
						gifIcon.setVisibility(View.VISIBLE);
					} else {
						gifIcon.setVisibility(View.GONE);
					}
				}
			} else {
				if (DataUtil.isGifUrl(context, coverUrl)) {
					gifIcon.setVisibility(View.VISIBLE);
				} else {
					gifIcon.setVisibility(View.GONE);
				}
			}

			loadThumbGif(coverGifView, coverUrl);
		}

		// The cover row uses the list-row layout but cannot be dragged, so its handle is hidden.
		dragHandle.setVisibility(View.GONE);
		photoContainer.addView(coverItemView);
	}

	private void loadThumbGif(GifImageView imageView, String url) {
		if (DataUtil.isNotEmpty(url)) {
			// Both listener methods return false, so Glide still handles display and error itself;
			// override(80) matches the 80px thumbnail size. An empty url loads nothing and keeps
			// the previous image.
			Glide.with(context).asDrawable().load(Uri.parse(url)).listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					return false;
				}
			}).override(80).into(imageView);
		}
	}

	public void applyCategoryRule(PageResult result) {
		// The page value limits the nickname length and the page size limits the title length.
		InputFilter titleFilter = new InputFilter.LengthFilter(result.getPage());
		InputFilter contentFilter = new InputFilter.LengthFilter(result.getPageSize());

		nicknameEdit.setFilters(new InputFilter[] { titleFilter });
		titleEdit.setFilters(new InputFilter[] { contentFilter });

		// The rule message must contain '/'. For example, "x/(a|b)" plus " " splits into "x" and
		// "(a|b) ", which trims and splits into "", "a", "b". The leading empty entry is why the
		// watcher starts at index 1.
		String regexResult = result.getMessage() + " ";
		String[] restrictString = regexResult.split("[/]");
		forbiddenWords = restrictString[1].trim().split("[(|)]");
	}

	/**
	 * A null result does nothing. Otherwise the saved fields are copied onto the current
	 * editorInfo, and the text fields are filled only with non-empty values. The old lists are
	 * then replaced by the saved files and their photos.
	 */
	public void applyTempSave(PannEditorInfo info) {
		if (info == null) {
			return;
		}

		editorInfo.setSubject(info.getSubject());
		editorInfo.setWriterId(info.getWriterId());
		editorInfo.setChannelName(serviceCode);
		editorInfo.setLinkUrl(serviceGroup);
		editorInfo.setContentTitle(info.getContentTitle());
		editorInfo.setUploadFiles(info.getUploadFiles());
		editorInfo.setTalkList(info.getTalkList());

		if (DataUtil.isNotEmpty(info.getSubject())) {
			nicknameEdit.setText(info.getSubject());
		}

		if (DataUtil.isNotEmpty(info.getWriterId())) {
			titleEdit.setText(info.getWriterId());
		}

		if (uploadFiles != null) {
			uploadFiles.clear();
			uploadFiles = null;
		}

		uploadFiles = info.getUploadFiles();

		if (selectedPhotos != null) {
			selectedPhotos.clear();
			selectedPhotos = null;
		}

		selectedPhotos = new ArrayList<ThumbImageItem>();

		for (UploadFileData data : uploadFiles) {
			if (data.getType() == TYPE_PHOTO) {
				selectedPhotos.add(data.getThumbImageItem());
				showThumbnails(selectedPhotos);
			}
		}

		for (int i = 0; i < uploadFiles.size(); i++) {
			UploadFileData data = uploadFiles.get(i);

			if (data.getType() == TYPE_PHOTO) {
				uploadFiles.remove(i);
			}
		}

		if (uploadFiles.size() > 0) {
			listAdapter = new EditorOrderListAdapter(this, uploadFiles, isModifyMode);
			listView.setAdapter(listAdapter);
		}

		refreshSaveState();
		refreshListAdapter();
	}

	/**
	 * Swaps in the given list; with clearPhotos the photo selection is rebuilt from its photo
	 * entries. Any non-text entry forces the complete button off.
	 */
	public void updatePhotoList(ArrayList<UploadFileData> list, boolean clearPhotos) {
		uploadFiles = null;
		uploadFiles = list;
		editorInfo.setUploadFiles(list);
		listAdapter.notifyDataSetChanged();

		if (clearPhotos) {
			selectedPhotos.clear();

			for (UploadFileData data : uploadFiles) {
				if (data.getType() == TYPE_PHOTO) {
					selectedPhotos.add(data.getThumbImageItem());
				}
			}
		}

		for (UploadFileData data : uploadFiles) {
			if (data.getType() != TYPE_TEXT) {
				titleBar.setCompleteState(false, false);
			}
		}
	}

	/**
	 * The position indexes uploadFiles directly, and only text blocks open the editor.
	 */
	public void onTextItemClicked(int position) {
		selectedIndex = position;
		UploadFileData data = uploadFiles.get(position);

		if (data.getType() == TYPE_TEXT) {
			startTextEdit(data.getText());
		}
	}

	/**
	 * The checked state lives in the view's tag; returns the new state.
	 */
	public boolean toggleAgree(View view) {
		boolean checked = isChecked(view);
		setCheckedState(view, !checked);
		return !checked;
	}

	/**
	 * Same flow as setThumbImage but with a given URI; a null URI becomes an empty url.
	 */
	public void setPhotoFromUri(Uri uri, String filePath) {
		try {
			coverFile.getThumbImageItem().setLegacyUrl(filePath);

			String imageUri = uri != null ? uri.toString() : "";

			coverFile.getThumbImageItem().setOriginalUrl(imageUri);
			coverFile.getThumbImageItem().setSortIndex(0);

			if (selectedPhotos != null) {
				selectedPhotos.clear();
				selectedPhotos.add(coverFile.getThumbImageItem());
				showThumbnails(selectedPhotos);
			}

			refreshListAdapter();
		} catch (Exception e) {
			Logger.error(PannEditorIssueTalkActivity.class.getSimpleName(), e);
		}
	}

	public void onUserInfoLoaded(PageResult result) {
		if (hasEditorInfo) {
			titleEdit.setText(editorInfo.getWriterId());

			// ArrayList.equals compares contents, so a list equal to editorInfo's is kept instead
			// of being cleared and replaced.
			if (uploadFiles == null || !uploadFiles.equals(editorInfo.getUploadFiles())) {
				if (uploadFiles != null) {
					uploadFiles.clear();
					uploadFiles = null;
				}

				uploadFiles = editorInfo.getUploadFiles();
			}

			if (selectedPhotos != null) {
				selectedPhotos.clear();
				selectedPhotos = null;
			}

			selectedPhotos = new ArrayList<ThumbImageItem>();

			for (UploadFileData data : uploadFiles) {
				if (data.getType() == TYPE_PHOTO) {
					selectedPhotos.add(data.getThumbImageItem());
					showThumbnails(selectedPhotos);
				}
			}

			for (int i = 0; i < uploadFiles.size(); i++) {
				UploadFileData data = uploadFiles.get(i);

				if (data.getType() == TYPE_PHOTO) {
					uploadFiles.remove(i);
				}
			}

			listAdapter.notifyDataSetChanged();
		}

		String deviceId = AppConfig.getInstance().getDeviceId();

		if (DataUtil.isNotEmpty(deviceId)) {
			nicknameEdit.setText(deviceId);
		}

		nicknameEdit.addTextChangedListener(new ValidatingTextWatcher(nicknameEdit, true));
		titleEdit.addTextChangedListener(new ValidatingTextWatcher(titleEdit, false));

		// forbiddenWords is filled here; the watchers added above read it on every non-empty edit.
		applyCategoryRule(result);
		refreshSaveState();
	}

	public void onEditorInfoLoaded(PannEditorInfo info) {
		// A null result is ignored, so the form keeps what it has.
		if (info == null) {
			return;
		}

		applyEditorInfo(info);
	}

	/**
	 * Shows the agreement row and its divider only when the category asks for agreement, with the
	 * checkbox preset from the category's default.
	 */
	public void showUserAgree(PannEditorCategoryList list) {
		if (list.isUserAgree()) {
			LinearLayout contentLayout = (LinearLayout) headerView.findViewById(R.id.user_agree_layout);
			contentLayout.setVisibility(View.VISIBLE);

			TextView agreeText = (TextView) headerView.findViewById(R.id.user_agree_text);
			agreeText.setText(list.getUserAgreeMsg());

			headerView.findViewById(R.id.header_divider_bottom).setVisibility(View.VISIBLE);

			if (list.isDefaultChk()) {
				setCheckedState(headerView.findViewById(R.id.user_agree_checkbox), true);
			} else {
				setCheckedState(headerView.findViewById(R.id.user_agree_checkbox), false);
			}
		} else {
			LinearLayout contentLayout = (LinearLayout) headerView.findViewById(R.id.user_agree_layout);
			contentLayout.setVisibility(View.GONE);

			headerView.findViewById(R.id.header_divider_bottom).setVisibility(View.GONE);
		}
	}

	/**
	 * Checks each edit of one field. A forbidden word shows an alert, and confirming removes every
	 * occurrence of that word; the early return then skips both the nickname check and
	 * refreshSaveState. For the nickname, the whole text must match the allowed pattern, or it
	 * goes back to the text captured in beforeTextChanged.
	 */
	public class ValidatingTextWatcher implements TextWatcher {
		private String previousText = null;
		private EditText watchedEdit = null;
		private boolean isNicknameField = false;

		public ValidatingTextWatcher(EditText targetEdit, boolean isNickname) {
			watchedEdit = targetEdit;
			isNicknameField = isNickname;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String currentText = s.toString();

			if (s.toString().length() > 0) {
				// Needs applyCategoryRule to have run first; until then forbiddenWords is null.
				int forbiddenWordCount = forbiddenWords.length;

				// the first entry of the split rule is not a forbidden word
				for (int i = 1; i < forbiddenWordCount; i++) {
					String forbiddenWord = forbiddenWords[i];

					if (currentText.contains(forbiddenWord)) {
						MessageAlertDialog alertDialog = new MessageAlertDialog(context);
						alertDialog.setTitleRes(R.string.alert);
						alertDialog.setMessageRes(isNicknameField ? R.string.editor_nickname_valid_check : R.string.editor_title_valid_check);
						alertDialog.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
						alertDialog.setButtonListener(new BaseAlertDialog.ButtonClickListener() {
							@Override
							public boolean onButtonClick(int buttonType) {
								watchedEdit.setText(currentText.replace(forbiddenWord, ""));
								watchedEdit.setSelection(watchedEdit.length());
								return false;
							}
						});
						alertDialog.show();
						return;
					}
				}

				if (isNicknameField) {
					String allowedPattern = "^[\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u119e\u11a2\u2025a-zA-Z0-9]+$";
					Pattern pattern = Pattern.compile(allowedPattern);
					Matcher matcher = pattern.matcher(s);

					if (!matcher.matches()) {
						MessageAlertDialog alertDialog = new MessageAlertDialog(context);
						alertDialog.setTitleRes(R.string.alert);
						alertDialog.setMessageRes(R.string.editor_nickname_valid_check);
						alertDialog.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
						alertDialog.show();
						// The reverted text passes through this watcher again as a new edit.
						watchedEdit.setText(previousText);
						watchedEdit.setSelection(watchedEdit.length());
					}
				}
			}

			refreshSaveState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			previousText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	@Override
	public void onKeyboardShown(boolean isShown) {
		keyboardShown = isShown;
	}

	/**
	 * Hides the keyboard first and acts 500 ms later. Type 4 backs out like onBackPressed, but
	 * without the uploadStarted check. Type 6 adds the editor text as a block while editing, and
	 * starts the upload otherwise.
	 */
	@Override
	public void onButtonClick(final int buttonType) {
		hideKeyboard();

		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (buttonType == 4) {
					if (editMode) {
						exitEditMode();
					} else if (hasUnsavedContent()) {
						confirmCancel();
					} else {
						finish();
					}
				}

				if (buttonType == 6) {
					if (editMode) {
						addTextItem(editorEdit.getText().toString());
					} else {
						uploadEditor();
					}
				}
			}
		}, 500);
	}

	/**
	 * A view with no tag counts as unchecked.
	 */
	public boolean isChecked(View v) {
		Boolean checked = (Boolean) v.getTag();

		if (checked == null) {
			return false;
		}

		return checked.booleanValue();
	}

	/**
	 * The background shows the state and the tag stores it for isChecked.
	 */
	public void setCheckedState(View view, boolean checked) {
		view.setBackgroundResource(checked ? R.drawable.small_box_tab : R.drawable.small_box_nor);
		view.setTag(checked);
	}
}
