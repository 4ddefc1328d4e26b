/*
 * Runs a screen for composing or editing a fan-talk post: header fields for nickname, title,
 * channel, profile picture and an agreement box, a drag-sortable list of text and photo items, and
 * footer checkboxes. onCreate calls readIntentExtras, initTopBar, initListView and bindListeners
 * in that order, and bindListeners then starts either a ModifyLoader or a WriteFormLoader. Public
 * methods such as applyEditorInfo, populateFromInfo, applyUserProfile, applyInputLimits and
 * updateUserAgreement take loaded data and fill the views. Child screens return through
 * onActivityResult, keyed by the REQUEST_ constants. The editorInfo object is the shared model:
 * refreshSaveButton and syncInfoFromViews copy view values into it before submitPost hands it to
 * PannWriteUploader, and buildInfoSnapshot copies it for TempSaveInsertTask.
 */
package com.drabenia.pann.editor.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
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
import com.drabenia.pann.mashup.ModifyLoader;
import com.drabenia.pann.mashup.WriteFormLoader;
import com.drabenia.pann.tempsave.TempSaveInsertTask;
import com.drabenia.pann.editor.model.PannEditorCategoryList;
import com.drabenia.pann.editor.model.PannEditorInfo;
import com.drabenia.pann.editor.photobox.model.ThumbImageItem;
import com.drabenia.pann.editor.photobox.view.PhotoboxActivity;
import com.drabenia.pann.editor.photobox.view.PhotoboxProfileActivity;
import com.drabenia.pann.editor.series.model.MyTalk;
import com.drabenia.pann.editor.series.view.PannEditorSeriesTalkActivity;
import com.drabenia.pann.editor.tempsave.view.TempSaveListActivity;
import com.drabenia.pann.editor.upload.PannWriteUploader;
import com.drabenia.pann.editor.upload.UploadFileData;
import com.drabenia.pann.model.AppConfig;
import com.drabenia.pann.model.PageResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own listener for three sources: top bar buttons arrive in onButtonClick, taps on
 * header, footer and bottom bar views arrive in onClick, and keyboard visibility changes from the
 * layout arrive in onKeyboardShown.
 */
public class PannEditorFanTalkActivity extends AppCompatActivity implements ActionBar2.OnButtonClickListener, View.OnClickListener, CommonWriteRelativeLayout.KeyboardShownListener{

    public static final int MODE_NEW = 0;
    public static final int MODE_EDIT = 1;
    /**
     * Request codes for startActivityForResult, each matched by one branch of onActivityResult.
     * REQUEST_PICTURE_EDIT (0) and REQUEST_PICTURE_CAPTURE (1) sit apart from the 100 to 104
     * range, so every code must stay distinct from the others to keep the dispatch unambiguous.
     */
    private final int REQUEST_PROFILE_PHOTO = 100;
    private final int REQUEST_CHANNEL = 101;
    private final int REQUEST_PHOTOBOX = 102;
    private final int REQUEST_SERIES_TALK = 103;
    private final int REQUEST_TEMP_SAVE = 104;
    private final int REQUEST_PICTURE_EDIT = 0;
    private final int REQUEST_PICTURE_CAPTURE = 1;
    private final int SAVE_STATE_DRAFT = 2;
    /**
     * Values stored in pendingInsertMode. ALIGN_LEFT makes commitTextItem insert new text above
     * the tapped photo and ALIGN_RIGHT inserts it below. Any other value, normally -1, means the
     * text is appended or replaces an item.
     */
    private final int ALIGN_LEFT = 0;
    private final int ALIGN_RIGHT = 1;
    private final int CHECK_OFF = 0;
    private final int CHECK_ON = 1;
    private final int CHECK_MIXED = 2;
    public static final String ANDROID_M_TAG = "Android M"; 
    /**
     * An image whose original URL starts with this prefix is handled as a remote image.
     * syncInfoFromViews uses it to prune originalPhotos, and onItemClicked uses it to pick which
     * photo menu to show.
     */
    private static final String HTTP_PREFIX = "http";
    /**
     * Set to this activity in onCreate and cleared in onDestroy. Dialogs, Glide and the stat calls
     * all read it, so none of them should run after destruction.
     */
    private Context context = null;
    private ActionBar2 topBar = null;
    private DragSortListView listView = null;
    private EditorPhotoListAdapter listAdapter = null;
    private PannEditorInfo editorInfo = null;
    /**
     * Ordered items shown by the list adapter: type 0 is text and type 1 is a photo. Several
     * methods point this field at a different list, and rebuildAdapter hands the current list to a
     * new adapter.
     */
    private ArrayList<UploadFileData> uploadFiles = null;
    /**
     * Profile picture items of type 2. They are mirrored into editorInfo's attach files by
     * addProfilePhotos, syncInfoFromViews and the delete handler.
     */
    private ArrayList<UploadFileData> profileUploadFiles = null;
    /**
     * Photo items exchanged with PhotoboxActivity. The field is replaced by the photobox result
     * and rebuilt from the type 1 upload items on restore or replace.
     */
    private ArrayList<ThumbImageItem> selectedPhotos = null;
    private ArrayList<ThumbImageItem> selectedProfilePhotos = null;
    private String profileImageUrl = null;
    /**
     * Copy of the photo list taken in populateFromInfo when an existing post is loaded. In modify
     * mode syncInfoFromViews prunes it and stores it as editorInfo's thumb items.
     */
    private ArrayList<ThumbImageItem> originalPhotos = null;
    private EditText contentEditText = null;
    private View optionHeaderView = null;
    private EditText nicknameEditText = null;
    private EditText titleEditText = null;
    private TextView channelTextView = null;
    private ImageView profileImageView = null;
    private View footerView = null;
    private CheckBox channelCheckBox = null;
    /**
     * Mirrors channelCheckBox as the string "Y" or "N", because editorInfo's status field stores a
     * string rather than a boolean.
     */
    private String channelCheckValue = "N";
    private CheckBox channelIconCheckBox = null;
    /**
     * Starts at "Y", so initListView shows the icon checkbox as checked on a fresh editor.
     */
    private String channelIconCheckValue = "Y";
    /**
     * Set only by the Glide success callback in loadProfileImage. The delete button does nothing
     * while it is false.
     */
    private boolean profileImageLoaded = false;
    private InputMethodManager inputMethodManager = null;
    /**
     * Updated by onKeyboardShown. In edit mode, onBackPressed uses it to decide whether a back
     * press only hides the keyboard.
     */
    private boolean keyboardVisible = false;
    /**
     * True while contentEditText is shown over the list for typing. It changes how back, the top
     * bar buttons and photo selection behave.
     */
    private boolean editMode = false;
    /**
     * Set by openTextEditor when it is given existing text. commitTextItem then overwrites the
     * item at selectedItemPosition instead of adding a new one.
     */
    private boolean replacingTextItem = false;
    /**
     * Set once submitPost starts an upload. After that, onBackPressed finishes without asking to
     * confirm the exit.
     */
    private boolean uploadStarted = false;
    /**
     * Turned on when the intent carries a pann_id. It selects the loader in bindListeners and the
     * original-photo pruning in syncInfoFromViews.
     */
    private boolean modifyMode = false;
    private String seriesId = null;
    /**
     * True when the intent supplied an editor_info. refreshSaveButton and hasUnsavedContent then
     * read the title from editorInfo's writer id instead of the title field.
     */
    private boolean existingEditor = false;
    private ArrayList<PannEditorCategoryList> categoryList = null;
    /**
     * Last list position passed to onItemClicked. commitTextItem, setPhotoPath and setPhotoFromUri
     * use it as an index into uploadFiles, and rebuildAdapter restores the list selection to it.
     */
    private int selectedItemPosition = 0;
    private int pendingInsertMode = -1;
    /**
     * Filled by applyInputLimits. Index 0 holds the text before the first bracket and is skipped
     * by InputValidationWatcher. The watcher reads this array on every non-empty edit, so
     * applyInputLimits must run before the user types.
     */
    private String[] forbiddenWords = null;
    /**
     * Written into editorInfo's channel name and link URL fields on start, sync, snapshot and
     * restore, whatever those fields held before.
     */
    private String serviceCode = "30101";
    private String serviceType = "F";
    private String channelName = null;
    /**
     * Guards submitPost against a second upload. Only releaseSubmitLock clears it.
     */
    private boolean submitting = false;

    /**
     * Sets up the custom action bar with navigation buttons and title.
     * Reference: uses ActionBar2 custom view
     */
    private void initTopBar() {
        topBar = new ActionBar2(context);
        // The ActionBar2 is built in code and installed as the support action bar's custom view,
        // replacing the standard title.
        topBar.setLeftButton(1);
        topBar.setRightButton(2);
        topBar.setTitle(R.string.editor_navigation_fantalk_title);
        topBar.setOnButtonClicklistener(this);

        // The theme must provide a support action bar, because getSupportActionBar returns null
        // without one and the next line would then throw.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(topBar);

        // Once setCustomView has attached topBar, its parent is the action bar's Toolbar. Zeroing
        // the toolbar's content insets lets the custom bar span the full width.
        Toolbar parent = (Toolbar) topBar.getParent();
        
        parent.setContentInsetsAbsolute(0,0);
    }
    /**
     * Handles drag-and-drop reordering of list items.
     * Reference: uses DragSortListView
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int startPosition, int endPosition) {
            // A drop onto the same position leaves the adapter untouched.
            if (startPosition != endPosition) {
                listAdapter.moveItem(startPosition, endPosition);
            }
        }
    };

    /**
     * Handles removal of list items.
     * Reference: uses DragSortListView
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int position) {
            listAdapter.removeItem(position);
            // The complete button is refreshed only when no upload items remain, because an empty
            // list is what disables completion in refreshSaveButton.
            if (uploadFiles == null || uploadFiles.size() == 0) {
                refreshSaveButton();
            }
        }
    };

    /**
     * Loads the existing post for modify mode.
     * Reference: uses ModifyLoader
     */
    public void loadEditorFromServer() {
        // The summary field holds the pann id that readIntentExtras stored from the intent. A
        // failure is only logged, so the form stays empty instead of the screen closing.
        ModifyLoader mashup = new ModifyLoader(this);
        try {
            mashup.loadModify(editorInfo.getSummary(), serviceType);
        } catch (Exception e) {
            Logger.error(PannEditorFanTalkActivity.class.getSimpleName(), e.getMessage());
        }
    }

    /**
     * Loads the default write form.
     * Used for "new" mode and "TempSave" mode.
     * Reference: uses WriteFormLoader
     */
    public void loadDefaultEditor() {
        // Used for new posts, and for modify mode when an editor_info was passed in. Exceptions
        // are logged and otherwise ignored.
        WriteFormLoader mashup = new WriteFormLoader(this);
        try {
            mashup.loadWriteForm();
        } catch (Exception e) {
            Logger.error(PannEditorFanTalkActivity.class.getSimpleName(), e.getMessage());
        }
    }
    /**
     * Saves the content to TempSave space.
     * Reference: uses TempSaveInsertTask
     */
    public void saveAsTempAndExit() {
        // A separate snapshot object is sent to the task, and it also carries the current check
        // values and a save timestamp.
        PannEditorInfo paramInfo = buildInfoSnapshot();
        
        // With no editorInfo nothing is saved and the screen stays open.
        if (paramInfo == null) {
            return;
        }

        // The activity finishes only after the task reports an insert result, so it stays open if
        // the save never calls back.
        CoroutinesAsyncTask<PannEditorInfo, Void, Integer> insertTask = new TempSaveInsertTask(this, false, new TempSaveInsertTask.InsertListener() {
            @Override
            public void onInserted(int result) {
                // The returned integer becomes the draft key as a string, for example 57 becomes
                // "57".
                editorInfo.setDraftKey(String.valueOf(result));
                finish();
            }
        });

        try {
            // Exceptions thrown when starting the task are logged, and the screen stays open.
            insertTask.execute(paramInfo);
        } catch (Exception e) {
            Logger.error(PannEditorFanTalkActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Prepares content for uploading to Channel.
     * Reference: uses PannWriteUploader
     */
    public void submitPost() {
        // A repeated tap while an upload is being started returns at once. The flag stays set
        // until releaseSubmitLock clears it.
        if (submitting) {
            return;
        }
        submitting = true;
        // The sync must come first, because PannWriteUploader receives editorInfo and reads
        // whatever the views last wrote into it.
        syncInfoFromViews();
        PannWriteUploader uploader = new PannWriteUploader(this, editorInfo, modifyMode);
        uploader.startUpload();
        // Once set, onBackPressed no longer asks to confirm leaving.
        uploadStarted = true;
    }

    /**
     * Creates a snapshot of current editor info for saving or uploading.
     *
     * @return PannEditorInfo snapshot or null if editorInfo is null.
     */
    public PannEditorInfo buildInfoSnapshot() {
        // Returns null only when editorInfo has not been created. saveAsTempAndExit treats that as
        // "nothing to save".
        if (editorInfo == null) {
            return null;
        }
        // Fields are copied one at a time with setters, so anything not listed here is absent from
        // the saved copy.
        PannEditorInfo snapshot = new PannEditorInfo();
        snapshot.setContentBody(editorInfo.getContentBody());
        snapshot.setContentTag(editorInfo.getContentTag());
        snapshot.setSubject(editorInfo.getSubject());
        snapshot.setSummary(editorInfo.getSummary());
        snapshot.setWriterId(editorInfo.getWriterId());
        snapshot.setUploadFiles(editorInfo.getUploadFiles());
        snapshot.setTalkList(editorInfo.getTalkList());
        snapshot.setDraftKey(editorInfo.getDraftKey());
        snapshot.setAttachFiles(editorInfo.getAttachFiles());
        snapshot.setRegDate(editorInfo.getRegDate());
        snapshot.setModDate(editorInfo.getModDate());
        // The service code, service type and the "Y"/"N" values go into the channel name, link
        // URL, status and share mode fields, matching the mapping in syncInfoFromViews.
        snapshot.setChannelName(serviceCode);
        snapshot.setLinkUrl(serviceType);
        snapshot.setStatus(channelCheckValue);
        snapshot.setShareMode(channelIconCheckValue);

        // The cover image field receives the save time formatted as four-digit year, month and day
        // joined by dots, then hours and minutes, using the device's default time zone and locale.
        long now = System.currentTimeMillis();
        Date currentDate = new Date(now);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String dateString = dateFormat.format(currentDate);
        snapshot.setCoverImage(dateString);
        
        return snapshot;
    }

    /**
     * Checks if there is any content entered by the user.
     * For existing editor info, checks writerId; otherwise checks titleEditText; then checks uploadFiles.
     *
     * @return true if content exists, false otherwise.
     */
    public boolean hasUnsavedContent() {
        // For an existing editor the title comes from editorInfo's writer id; otherwise it is the
        // trimmed title field. Any upload item also counts, so a post with only one photo and an
        // empty title still reports unsaved content. uploadFiles must not be null here.
        boolean hasWriterData = DataUtil.isNotEmpty(existingEditor ? editorInfo.getWriterId() : titleEditText.getText().toString().trim());
        return hasWriterData || uploadFiles.size() > 0;
    }

    /**
     * Releases the submit lock after a one second delay.
     */
    public void releaseSubmitLock() {
        // Posting to the main looper clears the flag on the UI thread 1000 ms later, so submitPost
        // stays blocked for at least one second after this call.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitting = false;
            }
        }, 1000);
    }

    /**
     * Exits the text editing mode which overlays the listview in the parent activity.
     */
    public void exitEditMode() {

        // Close the keyboard if it's open.
        hideKeyboard();

        // Clearing the text means the next openTextEditor(null) starts with an empty field, and
        // the restored bottom bar brings back the photo and load buttons.
        editMode = false;
        topBar.setTitle(R.string.editor_navigation_fantalk_title);
        contentEditText.setText("");
        contentEditText.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.editor_bottom_bar_edit_mode)).setVisibility(View.VISIBLE);

        // The complete button's state was switched to edit mode by openTextEditor, so it has to be
        // recalculated for the list view.
        refreshSaveButton();
    }

    /**
     * Hides the soft input keyboard.
     */
    public void hideKeyboard() {
        // The manager is null before readIntentExtras and after onDestroy; in both cases this does
        // nothing.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
        }
    }

    public void readIntentExtras() {
        // Must run before initListView, because the adapter there is built from uploadFiles and
        // selectedPhotos.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        uploadFiles = new ArrayList<UploadFileData>();
        profileUploadFiles = new ArrayList<UploadFileData>();
        selectedPhotos = new ArrayList<ThumbImageItem>();
        selectedProfilePhotos = new ArrayList<ThumbImageItem>();

        Intent intent = this.getIntent();
        // An editor_info extra replaces the empty model, and its upload list becomes the list the
        // adapter will show.
        PannEditorInfo paramInfo = intent.getParcelableExtra("editor_info");
        String pannId = intent.getStringExtra("pann_id");
        channelName = intent.getStringExtra("channel_name");

        if (paramInfo == null) {
            editorInfo = new PannEditorInfo();
        } else {
            editorInfo = paramInfo;
            uploadFiles = editorInfo.getUploadFiles();
            existingEditor = true;
        }

        // A pann_id marks modify mode and is kept in the summary field, which loadEditorFromServer
        // and the series talk screen read.
        if (DataUtil.isNotEmpty(pannId)) {
            editorInfo.setSummary(pannId);
            modifyMode = true;
        }
        // The channel name field always holds serviceCode after this, so the channel picker check
        // in onClick passes on a fresh editor.
        editorInfo.setChannelName(serviceCode);
        if(DataUtil.isNotEmpty(channelName)){
            editorInfo.setContentTag(channelName);
        }
    }

    /**
     * Sets up all listeners for the buttons + editor.
     */
    public void bindListeners() {
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);

        RelativeLayout selectChannelLayout = (RelativeLayout) optionHeaderView.findViewById(R.id.select_channel_layout);
        selectChannelLayout.setOnClickListener(this);

        ImageView userAgreeCheckBox = (ImageView) optionHeaderView.findViewById(R.id.user_agree_checkbox);
        userAgreeCheckBox.setOnClickListener(this);

        ImageView btnClearChannel = (ImageView) optionHeaderView.findViewById(R.id.btn_clear_channel);
        btnClearChannel.setOnClickListener(this);

        // profileImageView is first assigned here, so loadProfileImage and the delete handler
        // depend on bindListeners having run.
        profileImageView = (ImageView) optionHeaderView.findViewById(R.id.editor_profile_picture);
        profileImageView.setOnClickListener(this);

        Button btnProfileDelete = (Button) optionHeaderView.findViewById(R.id.editor_profile_delete);
        btnProfileDelete.setOnClickListener(this);

        // The profile content text lives in the list footer. Tapping it opens the text editor in
        // append mode.
        TextView profileReviewTextView = (TextView) this.footerView.findViewById(R.id.editor_profile_content);
        profileReviewTextView.setOnClickListener(this);

        ImageView loadPhotoboxImageView = (ImageView) this.findViewById(R.id.btn_load_photobox);
        loadPhotoboxImageView.setOnClickListener(this);

        TextView loadTextView = (TextView) this.findViewById(R.id.btn_load);
        loadTextView.setOnClickListener(this);

        TextView previewTextView = (TextView) this.findViewById(R.id.btn_preview);
        previewTextView.setOnClickListener(this);
        
        // Load the form or content.
        // Check the intent.
        if (modifyMode) {
            // Loader choice: modify mode with an editor_info passed in uses the write form; modify
            // mode without one reloads the post from the server; new posts use the write form.
            if (existingEditor) {
                // Load the form for TempSave mode.
                loadDefaultEditor();
            } else {
                // Reload the content for Modify mode.
                loadEditorFromServer();
            }
        } else {
            // Load the form for new-content mode.
            loadDefaultEditor();
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Cancelled or failed results are ignored for every request code, so the earlier state is
        // kept.
        if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_CHANNEL) {
                    // This local variable hides the channelName field, so only the channel text
                    // view and editorInfo's content tag get the new value.
                    String channelName = data.getStringExtra("channel_name");
                    channelTextView.setText(channelName);
                    editorInfo.setContentTag(channelName);
                    ((ImageView) optionHeaderView.findViewById(R.id.btn_show_channel_list)).setVisibility(View.GONE);
                    ((ImageView) optionHeaderView.findViewById(R.id.btn_clear_channel)).setVisibility(View.VISIBLE);
                        refreshSaveButton();
                } else if (requestCode == REQUEST_PHOTOBOX) {
                    // The photobox result replaces the whole selection. applySelectedPhotos skips
                    // the adapter sync if the extra was missing and the list is null.
                    selectedPhotos = data.getParcelableArrayListExtra("selected_photo_list");
                    applySelectedPhotos();
                } else if (requestCode == REQUEST_PROFILE_PHOTO) {
                    //Remove the already set profile picture
                    if(selectedProfilePhotos.size() > 0){
                        // The old profile picture data is cleared before the new selection
                        // arrives, so addProfilePhotos adds to an empty list and ends with exactly
                        // one item.
                        selectedProfilePhotos.clear();
                    }
                    if(profileUploadFiles.size() > 0 ){
                        profileUploadFiles.clear();
                    }
                    // addProfilePhotos reads both its argument and this field, which here are the
                    // same list.
                    selectedProfilePhotos = data.getParcelableArrayListExtra("selected_profile_photo");
                    addProfilePhotos(selectedProfilePhotos);

                } else if (requestCode == REQUEST_PICTURE_EDIT) {
                    // Picture edit
                    String path = data.getStringExtra("picture_path");
                    if (DataUtil.isNotEmpty(path)) {
                        Logger.info(PannEditorFanTalkActivity.class.getSimpleName(), "after edit : " + path);
                        if (path.startsWith("content://media/")) {
                            setPhotoFromUri(Uri.parse(path), DataUtil.getRealPathFromUri(this, Uri.parse(path)));
                        } else {
                            setPhotoPath(path);
                        }
                    }
                } else if (requestCode == REQUEST_PICTURE_CAPTURE) {
                    // Capture the picture.
                    String path = data.getStringExtra("picture_path");
                    // The capture result carries both a file path and a Uri string, and only the
                    // path is checked before the Uri is parsed.
                    String uri = data.getStringExtra("picture_uri");
                    if (DataUtil.isNotEmpty(path)) {
                        setPhotoFromUri(Uri.parse(uri), path);
                    }
                } else if (requestCode == REQUEST_SERIES_TALK) {
                    // Series talk
                    ArrayList<MyTalk> selectedSeries = data.getParcelableArrayListExtra("series_talk");
                    // The selected series list replaces editorInfo's talk list, which
                    // syncInfoFromViews later appends an empty talk to.
                    editorInfo.setTalkList(selectedSeries);
                } else if (requestCode == REQUEST_TEMP_SAVE) {
                    // TempSave list
                    PannEditorInfo tempSave = data.getParcelableExtra("temp_save");
                    // A null temp save is ignored inside restoreFromTempSave.
                    restoreFromTempSave(tempSave);
                }
        }
        
    }

    @Override
    public void onBackPressed() {
        // If we're editing text, then handle differently
        if (editMode){
                if (keyboardVisible) {
                    hideKeyboard();
                } else {
                    exitEditMode();
                }
            
        } else if (hasUnsavedContent() && !uploadStarted) {
            // Confirm the cancellation.
            confirmExit();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_channel_layout : 
                // The channel code is filled in readIntentExtras. This toast covers the empty
                // case, and openChannelSelect repeats the check with a dialog.
                if (DataUtil.isNotEmpty(editorInfo.getChannelName())) {
                    openChannelSelect();
                } else {
                    Toast.makeText(this, R.string.editor_no_category_code, Toast.LENGTH_SHORT).show();    
                }
                
                break;
            case R.id.user_agree_checkbox :
                // The agreement box is an ImageView, so its checked state lives in the view tag,
                // as handled by toggleViewChecked.
                toggleViewChecked(view);
                break;
            case R.id.btn_clear_channel :
                // Only the visible channel text is cleared. refreshSaveButton then sees empty
                // channel text and disables completion.
                if (DataUtil.isNotEmpty(channelTextView.getText())) {
                    channelTextView.setText(null);
                    ((ImageView) optionHeaderView.findViewById(R.id.btn_show_channel_list)).setVisibility(View.VISIBLE);
                    ((ImageView) optionHeaderView.findViewById(R.id.btn_clear_channel)).setVisibility(View.GONE);
                    refreshSaveButton();
                }
                break;
            case R.id.editor_profile_picture :
                // On API 23 and above without storage permission, a toast explains why and
                // permissions are requested, and the picker is not opened in the same tap. Below
                // API 23, or once permission is held, the profile picker opens with the current
                // selection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!PermissionUtils.hasPermissions(this, PannMainActivity.storagePermissions)) {

                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Logger.debug(ANDROID_M_TAG, "Displaying storage permission rationale to provide additional context.");
                            Toast.makeText(this, R.string.permission_downimage_rationale, Toast.LENGTH_SHORT).show();
                        } else {
                            Logger.debug(ANDROID_M_TAG, "not granted. guild to set the permission");
                            Toast.makeText(this, R.string.permission_need_permission, Toast.LENGTH_SHORT).show();
                        }

                        // Request code 1 belongs to the permission request, not to the activity
                        // result codes above.
                        requestPermissions(PannMainActivity.storagePermissions, 1);
                    } else {
                        Logger.debug(ANDROID_M_TAG, "Storage permissions have already been granted. Handle skai.txt!");
                        Intent intent = new Intent(this, PhotoboxProfileActivity.class);
                        intent.putExtra("selected_profile_photo", selectedProfilePhotos);
                        intent.putExtra("from_reply", false);
                        startActivityForResult(intent, REQUEST_PROFILE_PHOTO);
                    }
                } else {
                    Logger.debug(ANDROID_M_TAG, "Storage permissions have already been granted. Handle skai.txt!");
                    Intent intent = new Intent(this, PhotoboxProfileActivity.class);
                    intent.putExtra("selected_profile_photo", selectedProfilePhotos);
                    intent.putExtra("from_reply", false);
                    startActivityForResult(intent, REQUEST_PROFILE_PHOTO);

                }
            	break;
            case R.id.editor_profile_delete :
                // Deletion only happens after a profile image has been shown, because
                // profileImageLoaded is set only by the Glide success callback.
                if (profileImageLoaded) {
                    profileImageView.setImageBitmap(null);
                    profileImageLoaded = false;
                    if(selectedProfilePhotos != null) {
                        selectedProfilePhotos.clear();
                    }
                    if(profileUploadFiles != null){
                        profileUploadFiles.clear();
                    }
                    // The current reg date is copied into mod date, then the emptied profile list
                    // is stored as the attach files.
                    editorInfo.setModDate(editorInfo.getRegDate());
                    editorInfo.setAttachFiles(profileUploadFiles);
                }
                break;
            case R.id.editor_channel_check :
                // The string value is kept in sync at each tap, and syncInfoFromViews reads the
                // checkbox again before upload.
                channelCheckValue = channelCheckBox.isChecked() ? "Y" : "N";
                editorInfo.setStatus(channelCheckValue);
                break;
            case R.id.editor_channel_icon_check :
                channelIconCheckValue = channelIconCheckBox.isChecked() ? "Y" : "N";
                editorInfo.setShareMode(channelIconCheckValue);
                // A different page stat is sent for checking and unchecking.
                if(channelIconCheckBox.isChecked()){
                    StatClick.sendPageStat(context,"ANN265");
                }else{
                    StatClick.sendPageStat(context,"ANN266");
                }
                break;
            case R.id.editor_profile_content :
                // A null argument opens an empty editor. If pendingInsertMode is still -1,
                // commitTextItem appends the text at the end.
                openTextEditor(null);
                break;
            case R.id.btn_load_photobox:
                StatClick.sendPageStat(context,"ANN256");
                // Text being typed is committed first so it is not lost when the photobox opens.
                // Blank text is skipped here, so no empty-content alert appears.
                if(editMode && DataUtil.isNotEmpty(contentEditText.getText().toString())) {
                    commitTextItem(contentEditText.getText().toString());
               }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!PermissionUtils.hasPermissions(this, PannMainActivity.storagePermissions)) {

                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Logger.debug(ANDROID_M_TAG, "Displaying storage permission rationale to provide additional context.");
                            Toast.makeText(this, R.string.permission_downimage_rationale, Toast.LENGTH_SHORT).show();
                        } else {
                            Logger.debug(ANDROID_M_TAG, "not granted. guild to set the permission");
                            Toast.makeText(this, R.string.permission_need_permission, Toast.LENGTH_SHORT).show();
                        }

                        requestPermissions(PannMainActivity.storagePermissions, 1);
                    } else {
                        Logger.debug(ANDROID_M_TAG, "Storage permissions have already been granted. Handle skai.txt!");
                        Intent intent = new Intent(this, PhotoboxActivity.class);
                        intent.putExtra("selected_photo_list", selectedPhotos);
                        intent.putExtra("from_reply", false);
                        startActivityForResult(intent, REQUEST_PHOTOBOX);
                    }
                } else {
                    Logger.debug(ANDROID_M_TAG, "Storage permissions have already been granted. Handle skai.txt!");
                    Intent intent = new Intent(this, PhotoboxActivity.class);
                    intent.putExtra("selected_photo_list", selectedPhotos);
                    intent.putExtra("from_reply", false);
                    startActivityForResult(intent, REQUEST_PHOTOBOX);

                }
                break;
            case R.id.btn_load:
                StatClick.sendPageStat(context,"ANN255");
                showLoadOptions();
                break;
            case R.id.btn_preview:
                // The preview receives the title text and the upload list. The list is sent under
                // the key "editor_info", not a PannEditorInfo.
                StatClick.requestDummyApi(this, "PNN016", null, null, null);
                String title = titleEditText.getText().toString();
                Intent intent = new Intent(this, PannEditorPreviewActivity.class);
                intent.putExtra("editor_title", title);
                intent.putExtra("editor_info", uploadFiles);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before readIntentExtras and the init steps, which use it for dialogs
        // and stats.
        context = this;

        // Set the content view
        setContentView(R.layout.pann_editor_panntalk_main);
        
        // Read the intent extras.
        readIntentExtras();

        // Initialize the list and the header.
        initTopBar();
        initListView();    
        bindListeners();
        

    }

    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // contentEditText is still referenced below even though listView was cleared, because the
        // keyboard is hidden through its window token.
        context = null;
        listView = null;
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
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

        // Hide the keyboard.
        if (inputMethodManager != null) {
            // The keyboard is hidden whenever the screen leaves the foreground, and
            // keyboardVisible is later updated through onKeyboardShown.
            inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // Show the load tutorial while its preference is set.
        if (PreferenceUtil.getInstance().getBoolean(this, "tutorial_load_show", true)) {
            showTutorial();
        }
    }

    /**
     * Shows the load tutorial popup.
     */
    public void showTutorial() {
        CommonWriteRelativeLayout layout = (CommonWriteRelativeLayout) findViewById(R.id.editor_layout);
        RelativeLayout bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        TutorialPopup popup = new com.drabenia.pann.common.view.TutorialPopup(this);
        popup.setTutorialType(0);
        // The popup is anchored at the layout's bottom left, 16dp in from the side and raised by
        // the bottom bar's height so it sits just above the bar.
        popup.showPopupAt(layout, Gravity.BOTTOM | Gravity.LEFT, (int) DataUtil.dpToPxFloat(getApplicationContext(), 16), bottomBar.getHeight());
    }
 public void initListView() {
            // Create items and set them to the list.
            listView = (DragSortListView) findViewById(R.id.listview);
            // The adapter is created from the uploadFiles that readIntentExtras set up, which are
            // empty for a new post or taken from the passed-in editor info.
            listAdapter = new EditorPhotoListAdapter(this, uploadFiles, modifyMode);

            // Add footer
            footerView = View.inflate(this,R.layout.pann_editor_fake_fantalk,null);
            // Add header
            optionHeaderView = View.inflate(this, R.layout.pann_editor_option_fantalk, null);
            // Header and footer are added before setAdapter, so list positions include one header
            // before the items and one footer after them.
            listView.addHeaderView(optionHeaderView);
            listView.addFooterView (footerView);
            listView.setAdapter(listAdapter);
            // Apply event listeners
            channelCheckBox = (CheckBox) footerView.findViewById(R.id.editor_channel_check);
            channelCheckBox.setOnClickListener(this);
            channelIconCheckBox = (CheckBox) footerView.findViewById(R.id.editor_channel_icon_check);
            channelIconCheckBox.setOnClickListener(this);
            // The icon checkbox starts from channelIconCheckValue, which is "Y" on a new editor;
            // channelCheckBox keeps its layout default.
            channelIconCheckBox.setChecked(channelIconCheckValue.equals("Y"));
            contentEditText = (EditText) findViewById(R.id.editor);
            nicknameEditText = (EditText) optionHeaderView.findViewById(R.id.editor_nickname);
            titleEditText = (EditText) optionHeaderView.findViewById(R.id.editor_title);
            channelTextView = (TextView) optionHeaderView.findViewById(R.id.channel);
            // The channel name comes from the intent and may be null, which leaves the text empty.
            channelTextView.setText(channelName);
            optionHeaderView.findViewById(R.id.header_divider_top).setVisibility(View.GONE);
            optionHeaderView.findViewById(R.id.header_divider_bottom).setVisibility(View.GONE);
            ((ImageView) optionHeaderView.findViewById(R.id.btn_show_channel_list)).setVisibility(View.VISIBLE);
            ((ImageView) optionHeaderView.findViewById(R.id.btn_clear_channel)).setVisibility(View.GONE);
            // Needs topBar and the header views found above, so initTopBar must run before this
            // method.
            refreshSaveButton();

    }


    /**
     * Called when the selected photos have been updated. This will load/reload the list.
     */
    public void applySelectedPhotos() {
        // Leaving edit mode first means any text still being typed is discarded rather than
        // committed.
        if (editMode) {
            exitEditMode();
        }

        if (selectedPhotos != null) {
            listAdapter.syncWithImages(selectedPhotos);
            refreshSaveButton();
        }
        // Adding 2 to the adapter count accounts for the header and footer views, so the list
        // scrolls to its very end.
        listView.smoothScrollToPosition(listAdapter.getCount() + 2);
    }

    /**
     * Updates the buttons and other states if needed.
     */
    public void refreshSaveButton() {
        // The nickname field feeds editorInfo's subject and the title field feeds its writer id.
        // For an existing editor the title is read back from the writer id instead of from the
        // field.
        String writerId = nicknameEditText.getText().toString().trim();
        String title = "";
        if (existingEditor) {
            title = editorInfo.getWriterId();
        } else {
            title = titleEditText.getText().toString().trim();
            editorInfo.setWriterId(title);
        }

        editorInfo.setSubject(writerId);

        // Make sure the editor has enough data.
        if (DataUtil.isNotEmpty(writerId) && DataUtil.isNotEmpty(title)
                && DataUtil.isNotEmpty(channelTextView.getText()) && uploadFiles.size() > 0) {
                // Completion is enabled only when nickname, title and channel text are all
                // non-empty and at least one upload item exists. For example, nickname "ab", title
                // "t", channel "x" and one photo enable it, while an empty channel disables it.
                // The first argument is false because this runs outside edit mode.
                topBar.setCompleteState(false, true);
        } else {
                topBar.setCompleteState(false, false);
        }
    }

    /**
     * Syncs the editorInfo object with the most recent data from the views.
     */
    public void syncInfoFromViews() {
        // Unlike refreshSaveButton, these texts are stored untrimmed.
        editorInfo.setWriterId(titleEditText.getText().toString());
        editorInfo.setSubject(nicknameEditText.getText().toString());
        editorInfo.setUploadFiles(uploadFiles);
        editorInfo.setAttachFiles(profileUploadFiles);
        editorInfo.setRegDate(editorInfo.getRegDate());
        editorInfo.setModDate(editorInfo.getModDate());
        editorInfo.setChannelName(serviceCode);
        editorInfo.setLinkUrl(serviceType);
        // The checkbox states are read again here, so a tap that bypassed onClick is still picked
        // up.
        channelCheckValue = channelCheckBox.isChecked() ? "Y" : "N";
        editorInfo.setStatus(channelCheckValue);
        channelIconCheckValue = channelIconCheckBox.isChecked() ? "Y" : "N";
        editorInfo.setShareMode(channelIconCheckValue);
        
        // Append an empty talk to a non-empty talk list.
        ArrayList<MyTalk> talkList = editorInfo.getTalkList();
        // Every call on a non-empty talk list adds one more blank MyTalk at the end. Three
        // selected talks become four on the first sync.
        if (talkList != null && talkList.size() > 0) {
            MyTalk lastTalk = new MyTalk();
            talkList.add(lastTalk);
            editorInfo.setTalkList(talkList);
        }
        // In modify mode, remove the still-selected original images from the original list.
        if (modifyMode) {
            // Remote photos are those whose original URL starts with the http prefix. Pruning only
            // runs when at least one selected photo is local.
            if (originalPhotos != null){
                ArrayList<ThumbImageItem> selectedItem = new ArrayList<ThumbImageItem>();
                for(ThumbImageItem item : selectedPhotos){
                    if(item.getOriginalUrl().startsWith(HTTP_PREFIX)){
                        selectedItem.add(item);
                    }
                }

                // Originals that are still selected are removed, and i is stepped back so the
                // element that shifted into slot i is checked too. For example, originals [A, B,
                // C] with selection [A, L], where L is local, give remote [A]; 2 differs from 1, A
                // is removed, and [B, C] is stored. If every selected photo is remote, the full
                // original list is stored.
                if(selectedPhotos.size() != selectedItem.size()){
                    for (int i=0; i<originalPhotos.size();i++){
                        for(ThumbImageItem selectedImg : selectedItem){
                            if(originalPhotos.get(i).getOriginalUrl().equals(selectedImg.getOriginalUrl())) {
                                originalPhotos.remove(i);
                                i--;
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
     * Rebuilds the adapter for this list so that it includes all the current elements.
     */
    public void rebuildAdapter() {
        // Rebuild the adapter so it includes the freshly added element.
        optionHeaderView.findViewById(R.id.header_divider_top).setVisibility(View.VISIBLE);
        // A new adapter is built each time so it reads the current uploadFiles, because several
        // methods replace that field with another list.
        listAdapter = new EditorPhotoListAdapter(this, uploadFiles, modifyMode);
        listView.setAdapter(listAdapter);
        // Selection returns to the last tapped position, so the list does not jump back to the top
        // after each change.
        listView.setSelection(selectedItemPosition);
    }

    /**
     * Opens the channel selection page.
     */
    public void openChannelSelect() {
        // The channel code is passed as category_code. REQUEST_CHANNEL brings back the chosen name
        // through onActivityResult.
        if (DataUtil.isEmpty(editorInfo.getChannelName())) {
            MessageAlertDialog dlg = new MessageAlertDialog(this);
            dlg.setTitleRes(R.string.alert);
            dlg.setMessageRes(R.string.editor_no_category_code);
            dlg.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
            dlg.show();
        } else {
            Intent intent = new Intent(this, PannEditorChannelActivity.class);
            intent.putExtra("category_code", editorInfo.getChannelName());
            startActivityForResult(intent, REQUEST_CHANNEL);
        }
    }

    /**
     * Confirms if the user wants to exit the editing process.
     */
    public void confirmExit() {
        MessageAlertDialog dlg = new MessageAlertDialog(this);
        dlg.setTitleRes(R.string.alert);
        dlg.setMessageRes(R.string.editor_write_cancel);
        dlg.setButtonTextRes(DialogInterface.BUTTON_NEGATIVE, R.string.cancel);
        dlg.setButtonTextRes(DialogInterface.BUTTON_NEUTRAL, R.string.editor_temp_save);
        dlg.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
        // The positive button leaves without saving. The neutral button saves a temp copy and
        // finishes once the insert completes. The negative button only closes the dialog.
        dlg.setButtonListener(new BaseAlertDialog.ButtonClickListener() {
            @Override
            public boolean onButtonClick(int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finish();
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    // Save as a temp file, then close.
                    saveAsTempAndExit();
                }
                return false;
            }
        });
        dlg.show();
    }

    /**
     * Opens the keyboard after a short delay.
     */
    public void showKeyboardDelayed() {
        Handler delayHandler = new Handler(Looper.getMainLooper());
        // The keyboard is shown 500 ms later on the main thread. The manager is checked again
        // because onDestroy may have cleared it by then.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 500);
    }


    public void showLoadOptions() {
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogStyle))
                .setCancelable(true)
                .setTitle(context.getString(R.string.editor_bottom_bar_load))
                .setItems(R.array.editor_load_list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens the temp save list, which needs storage permission on API
                        // 23 and above; item 1 opens the series talk list. Any other index does
                        // nothing.
                        switch (which) {
                            case 0:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (!PermissionUtils.hasPermissions(context, PannMainActivity.storagePermissions)) {

                                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            Logger.debug(ANDROID_M_TAG, "Displaying storage permission rationale to provide additional context.");
                                            Toast.makeText(context, R.string.permission_downimage_rationale, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Logger.debug(ANDROID_M_TAG, "not granted. guild to set the permission");
                                            Toast.makeText(context, R.string.permission_need_permission, Toast.LENGTH_SHORT).show();
                                        }

                                        requestPermissions(PannMainActivity.storagePermissions, 1);
                                    } else {

                                        StatClick.requestDummyApi(context, "PNN013", null, null, null);
                                        // TempSaveList
                                        Intent intent = new Intent(context, TempSaveListActivity.class);
                                        // This branch sends the same literal that serviceCode
                                        // holds as svcGb, while the series branch sends
                                        // serviceType under that key.
                                        intent.putExtra("svcGb", "30101");
                                        startActivityForResult(intent, REQUEST_TEMP_SAVE);
                                    }
                                } else {
                                    StatClick.requestDummyApi(context, "PNN013", null, null, null);
                                    // TempSaveList
                                    Intent intent = new Intent(context, TempSaveListActivity.class);
                                    intent.putExtra("svcGb", "30101");
                                    startActivityForResult(intent, REQUEST_TEMP_SAVE);
                                }
                            	break;
                            case 1: 
                                    // Series Talk List
                                    StatClick.requestDummyApi(context, "PNN014", null, null, null);
									Intent intent1 = new Intent(context, PannEditorSeriesTalkActivity.class);
									intent1.putExtra("sereis_id", seriesId);
                                    intent1.putExtra("pann_id", editorInfo.getSummary());
                                    intent1.putExtra("selected_series", editorInfo.getTalkList());
                                     intent1.putExtra("svcGb", serviceType);
									startActivityForResult(intent1, REQUEST_SERIES_TALK);
                            	break;
                        }
                    }
        }).show();
    }
    
     /**
     * Saves the entered text as a new item on the list.
     *
     * @param text The entered text.
     */
    public void commitTextItem(String text) {

        // The text must not be null because trim is called on it. Whitespace-only text shows an
        // alert and stays in edit mode.
        if (DataUtil.isEmpty(text.trim())) {
            MessageAlertDialog dlg = new MessageAlertDialog(this);
            dlg.setTitleRes(R.string.alert);
            dlg.setMessageRes(R.string.editor_content_hint);
            dlg.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
            dlg.show();
        } else {
            // Is this an edit?
            UploadFileData newItem = new UploadFileData();
            // Type 0 marks text. Only the replace and append branches use newItem; the insert
            // branches go through the adapter's insertText.
            newItem.setType(0);
            int pos = 0;
                    
            // Replacing overwrites the item at the last tapped position and then scrolls to the
            // end of the list.
            if (replacingTextItem) {
                newItem.setText(text);
                uploadFiles.set(selectedItemPosition, newItem);
                pos = listAdapter.getCount() + 2;
            } else if (pendingInsertMode == ALIGN_LEFT) {
                // Insert text above the photo
                pendingInsertMode = -1;
                // Inserting at the tapped index puts the text above the photo. For example,
                // tapping the photo at 3 and choosing the first option inserts the text at 3 and
                // moves the photo to 4; the second option inserts at 4.
                listAdapter.insertText(selectedItemPosition, text);
                listView.setSelection(selectedItemPosition);
                pos = selectedItemPosition;
            } else if (pendingInsertMode == ALIGN_RIGHT) {
                // Insert text below the photo
                pendingInsertMode = -1;
                listAdapter.insertText(selectedItemPosition + 1, text);
                pos = selectedItemPosition + 1;
            } else {
                // Append as the last item
                newItem.setText(text);
                uploadFiles.add(newItem);
                pos = listAdapter.getCount() + 2;
            }
        
            // The adapter is rebuilt before leaving edit mode so the list shows the new item.
            // exitEditMode then clears the typed text and restores the bottom bar.
            rebuildAdapter();
            editorInfo.setUploadFiles(uploadFiles);

            exitEditMode();
            refreshSaveButton();
            // The saved position scrolls the list to the changed item, or to the end when
            // appending or replacing.
            listView.setSelection(pos); 

        }
    }
    
    /**
     * Applies the edited image to the list.
     *
     * @param path The edited image's file path.
     */
    public void setPhotoPath(String path) {
        try {
            // The photo at selectedItemPosition gets the edited file as its legacy URL. Its
            // original URL is the media store Uri found for that path, or "" when none is found.
            // Failures such as a bad index are only logged.
            uploadFiles.get(selectedItemPosition).getThumbImageItem().setLegacyUrl(path);
            uploadFiles.get(selectedItemPosition).getThumbImageItem().setOriginalUrl(DataUtil.findImageUriByPath(this,path) != null ? DataUtil.findImageUriByPath(this,path).toString() : "");
            // The sort index goes back to 0 for an edited photo.
            uploadFiles.get(selectedItemPosition).getThumbImageItem().setSortIndex(0);
            rebuildAdapter();    
            
        } catch (Exception e) {
            Logger.error(PannEditorFanTalkActivity.class.getSimpleName(), e);
        }
        
    }

    /**
     * Launches the text editor, optionally with existing text.
     *
     * @param text Optional text to edit.
     */
    public void openTextEditor(String text) {
        // Open the default text editor.
        editMode = true;
        // The complete button is switched into edit mode, where it commits the typed text.
        topBar.setTitle(R.string.editor_navigation_title_02);
        topBar.setCompleteState(editMode, false);
        contentEditText.setVisibility(View.VISIBLE);
        contentEditText.requestFocus();
        
        // If we had preexisting text, then we'll need to overwrite it
        if (DataUtil.isNotEmpty(text)) {
            contentEditText.setText(text);
            contentEditText.setSelection(text.length());
            replacingTextItem = true;
        } else {
            replacingTextItem = false;
        }

        ((LinearLayout) findViewById(R.id.editor_bottom_bar_edit_mode)).setVisibility(View.GONE);
        showKeyboardDelayed();
    }

    /**
    * Populates the list and views from the loaded editor info.
    *
    * @param info The retrieved editor info.
    */
    public void populateFromInfo(PannEditorInfo info) {

        // The loaded info replaces the model and its upload list becomes uploadFiles.
        // rebuildAdapter at the end shows that list.
        editorInfo = info;
        uploadFiles = info.getUploadFiles();
        titleEditText.setText(info.getWriterId());
        channelTextView.setText(info.getContentTag());
        
        // The nickname is always set from AppConfig's device id, not from the loaded info.
        nicknameEditText.setText(AppConfig.getInstance().getDeviceId());
        // Every call adds another pair of watchers on top of any added before, for example by
        // applyUserProfile.
        nicknameEditText.addTextChangedListener(new InputValidationWatcher(nicknameEditText, true));
        titleEditText.addTextChangedListener(new InputValidationWatcher(titleEditText, false));

         // Restore the file link and name of each photo.
        for(UploadFileData data : uploadFiles) {
             // Only photo items (type 1) are read, and only when their resized URL holds extra
             // data.
             if(data != null && 1 == data.getType()) {
                ThumbImageItem stockPhotaItem = data.getThumbImageItem();
                // The resized URL field holds comma-separated key and value pairs. For example
                // "file_link:u1,file_nm:n1" gives original URL "u1" and tag text "n1". Both keys
                // must be present, or indexing [1] throws.
                String extra = stockPhotaItem.getUploadData().getResizedUrl();
                    if(DataUtil.isNotEmpty(extra) ) {
                        stockPhotaItem.setOriginalUrl(extra.split("file_link:")[1].split(",")[0]);
                        stockPhotaItem.setTagText(extra.split("file_nm:")[1].split(",")[0]);
                        selectedPhotos.add(stockPhotaItem);
                    }
             }
        }

        // A new list holding the same photo items, kept as the reference set that
        // syncInfoFromViews prunes in modify mode.
        originalPhotos = new ArrayList<ThumbImageItem>();
        
        for (ThumbImageItem item : selectedPhotos){
            originalPhotos.add(item);
        }

        if (DataUtil.isNotEmpty(info.getRegDate())) {
            editorInfo.setRegDate(info.getRegDate());
        }

        // The profile image URL is read from the info's publish time field.
        profileImageUrl = info.getPublishTime();

        loadProfileImage(profileImageUrl, profileImageView);

        // The checkboxes are updated only when the info has a value, so they keep their current
        // state otherwise.
        if (DataUtil.isNotEmpty(info.getStatus())) {
            channelCheckBox.setChecked(info.getStatus().equals("Y"));
        }

        if (DataUtil.isNotEmpty(info.getShareMode())) {
           channelIconCheckBox.setChecked(info.getShareMode().equals("Y"));
        }

        refreshSaveButton();
        rebuildAdapter();
    }

    /**
     * Replaces the upload file list.
     *
     * @param newUploadFiles The new uploadFiles list.
     */
    public void replaceUploadFiles(ArrayList<UploadFileData> newUploadFiles, boolean removeAll) {
        // The field now refers to the caller's list, and editorInfo does too, so later edits to
        // either show up in both.
        uploadFiles = null;
        uploadFiles = newUploadFiles;
        editorInfo.setUploadFiles(newUploadFiles);
        // The existing adapter is notified, but it is not rebuilt with the new list here.
        listAdapter.notifyDataSetChanged();

        // Should we clear the existing photo list?
        if (removeAll) {
            selectedPhotos.clear();
            for (UploadFileData data : uploadFiles) {
                if (data.getType() == 1) {
                    selectedPhotos.add(data.getThumbImageItem());
                }
            }
        }
    }

    /**
     * Applys the selected image to the list.
     *
     * @param uri The newly added image's uri.
     */
    public void setPhotoFromUri(Uri uri, String path) {
        // Update the file in the list.
       
        try {
            // Same update as setPhotoPath, except the original URL comes straight from the given
            // Uri, or is "" when the Uri is null.
            uploadFiles.get(selectedItemPosition).getThumbImageItem().setLegacyUrl(path);
            uploadFiles.get(selectedItemPosition).getThumbImageItem().setOriginalUrl(uri != null ? uri.toString() : "");
            uploadFiles.get(selectedItemPosition).getThumbImageItem().setSortIndex(0);
            rebuildAdapter();
            
        } catch (Exception e) {
            Logger.error(PannEditorFanTalkActivity.class.getSimpleName(), e);
        }
        
    }


    /**
     * Applies the user details to the UI, if available, and runs validation.
     *
     * @param profile Used to get the user information.
     */
    public void applyUserProfile(PageResult profile) {
        // For an existing editor, the title and channel text are restored from the passed-in info
        // before the profile values are applied.
        if(existingEditor) {
            titleEditText.setText(editorInfo.getWriterId());
            channelTextView.setText(editorInfo.getContentTag());
        }

        AppConfig config = AppConfig.getInstance();
        // Update the nickname field
        String nickname = config.getDeviceId();
        if (DataUtil.isNotEmpty(nickname)) {
            nicknameEditText.setText(nickname);
        }

        nicknameEditText.addTextChangedListener(new InputValidationWatcher(nicknameEditText, true));
        titleEditText.addTextChangedListener(new InputValidationWatcher(titleEditText, false));

        // Update the profile image if we have one.
        profileImageUrl = config.getUserKey();
        editorInfo.setRegDate(config.getServerUrl());
        loadProfileImage(profileImageUrl, profileImageView);

        // Length limits and forbidden words are set here, before refreshSaveButton reads the
        // fields.
        applyInputLimits(profile);
        refreshSaveButton();
    }

    /**
     * Restores data from a temp save.
     *
     * @param info The PannEditorInfo object that was saved.
     */
    public void restoreFromTempSave(PannEditorInfo info) {
        // Restore the data.

        if (info == null) {
            // A missing temp save leaves the editor unchanged.
            return;
        }

        editorInfo.setSubject(info.getSubject());

        editorInfo.setWriterId(info.getWriterId());
        editorInfo.setContentTitle(info.getContentTitle());
        editorInfo.setContentTag(info.getContentTag());
        editorInfo.setUploadFiles(info.getUploadFiles());
        editorInfo.setTalkList(info.getTalkList());
        editorInfo.setAttachFiles(info.getAttachFiles());
        // The attach file list from the temp save becomes profileUploadFiles. It must not be null,
        // because it is iterated below.
        profileUploadFiles = info.getAttachFiles();  
        if(selectedProfilePhotos != null){
            selectedProfilePhotos.clear();
            selectedProfilePhotos = null;
        }
        // Profile photos are the type 2 items, and only the first one is shown.
        selectedProfilePhotos = new ArrayList<ThumbImageItem>();
        for(UploadFileData data : profileUploadFiles){
            if(data.getType() == 2){
                selectedProfilePhotos.add(data.getThumbImageItem());
            }
        }

        if(selectedProfilePhotos.size() > 0){
            profileImageUrl = selectedProfilePhotos.get(0).getOriginalUrl();
            loadProfileImage(selectedProfilePhotos.get(0).getOriginalUrl(), profileImageView);
        }
        editorInfo.setRegDate(info.getRegDate());
        editorInfo.setModDate(info.getModDate());
        // The service code and type are forced back over whatever the temp save stored in these
        // fields.
        editorInfo.setChannelName(serviceCode);
        editorInfo.setLinkUrl(serviceType);

        if (DataUtil.isNotEmpty(info.getStatus())) {
            channelCheckBox.setChecked(info.getStatus().equals("Y"));
        }

        if (DataUtil.isNotEmpty(info.getShareMode())) {
           channelIconCheckBox.setChecked(info.getShareMode().equals("Y"));
        }

       
        // Nickname and title are overwritten only by non-empty saved values, but the channel text
        // is always replaced.
        if(DataUtil.isNotEmpty(info.getSubject())){
            nicknameEditText.setText(info.getSubject());
        }
        
        if(DataUtil.isNotEmpty(info.getWriterId())){
            titleEditText.setText(info.getWriterId());      
        }
        channelTextView.setText(info.getContentTag()); 

        // The previous list is emptied before the field switches to the restored list.
        if(uploadFiles != null){
            uploadFiles.clear();
            uploadFiles = null;
        }
        uploadFiles = info.getUploadFiles();
        if(selectedPhotos != null){
            selectedPhotos.clear();
            selectedPhotos = null;
        }
        selectedPhotos = new ArrayList<ThumbImageItem>();
        // selectedPhotos is rebuilt from the restored type 1 items, so the photobox opens with the
        // restored selection.
        for(UploadFileData data : uploadFiles){
            if(data.getType() == 1){
                selectedPhotos.add(data.getThumbImageItem());
            }
        }

        if (uploadFiles.size() > 0) {
            listAdapter = new EditorPhotoListAdapter(this, uploadFiles, modifyMode);
            listView.setAdapter(listAdapter);
        }

        refreshSaveButton();
        rebuildAdapter();
    }

    /**
     * Attempts to load a profile image at the given URL into the given ImageView.
     *
     * @param url The URL of the image.
     * @param imageView The View to load it into.
     */
    public void loadProfileImage(String url, final ImageView imageView) {
        // An empty URL leaves the image view unchanged and profileImageLoaded as it was.
        if (DataUtil.isNotEmpty(url)) {

                    Glide.with(context)
                    .asDrawable()
                    .load(Uri.parse(url))
                    .listener(new RequestListener<Drawable>() {

                    @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // Returning false in both callbacks lets Glide go on to put the
                            // drawable, or the failure state, into the view. Only success marks
                            // the image as loaded.
                            profileImageLoaded = true;
                            
                            return false;
                        }

                    @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .override(80).into(imageView);
        }
    }

    /**
     * Applies forbidden words and input limits to the text fields.
     */
    public void applyInputLimits(PageResult mashup) {
        // The page and page size values from the result become the maximum lengths of the nickname
        // and the title.
        InputFilter filterNickname = new InputFilter.LengthFilter(mashup.getPage()); 
        InputFilter filterTitle = new InputFilter.LengthFilter(mashup.getPageSize());
        nicknameEditText.setFilters(new InputFilter[] {filterNickname});
        titleEditText.setFilters(new InputFilter[] {filterTitle});
        
        String words = mashup.getMessage() + " ";
        forbiddenWords = words.split("[/]");
        
        // Only the part after the first "/" is kept, and it is split on "(", "|" and ")". For
        // example, a message of "x/(foo|bar)" becomes "x/(foo|bar) ", then ["x", "(foo|bar) "],
        // then, once trimmed, ["", "foo", "bar"]. The message must contain a "/", or index 1 does not exist.
        String[] valueArr = forbiddenWords[1].trim().split("[(|)]");
        // Index 0 holds the text before the first bracket, which is why InputValidationWatcher
        // starts its loop at 1.
        forbiddenWords = valueArr;
    }

    /**
     * Sets the given EditorInfo object and populates the UI based on it.
     *
     * @param info The PannEditorInfo object.
     */
    public void applyEditorInfo(PannEditorInfo info) {
        // A null result is ignored, so the form keeps whatever was shown before.
        if (info == null) {
            return;
        }
        
        populateFromInfo(info);
    }

    /**
     * Updates visibility and messaging for user agreement view.
     */
    public void updateUserAgreement(PannEditorCategoryList categoryData) {
        //  Show the agreement layout
        if (categoryData.isUserAgree()) {
                ((LinearLayout) optionHeaderView.findViewById(R.id.user_agree_layout)).setVisibility(View.VISIBLE);
                ((TextView) optionHeaderView.findViewById(R.id.user_agree_text)).setText(categoryData.getUserAgreeMsg());
                // The bottom divider is shown or hidden together with the agreement layout.
                optionHeaderView.findViewById(R.id.header_divider_bottom).setVisibility(View.VISIBLE);
                // The default-check flag only picks the box background here.
                if (categoryData.isDefaultChk()) {
                    ((ImageView) optionHeaderView.findViewById(R.id.user_agree_checkbox)).setBackgroundResource(R.drawable.small_box_tab);
                } else {
                    ((ImageView) optionHeaderView.findViewById(R.id.user_agree_checkbox)).setBackgroundResource(R.drawable.small_box_nor);
                }
                
        //  Hide the agreement layout
        } else {
                ((LinearLayout) optionHeaderView.findViewById(R.id.user_agree_layout)).setVisibility(View.GONE);
                optionHeaderView.findViewById(R.id.header_divider_bottom).setVisibility(View.GONE);
        }   
    }
    /**
     * Handles a click on a list item: opens the text editor for text, or asks where to insert text for an image.
     */
    public  void onItemClicked(int position) {
        // The position is used directly as an index into uploadFiles, so the caller must pass an
        // index into the item data, not a list view position that counts the header.
        selectedItemPosition = position;
        // Get the item.
        UploadFileData text = uploadFiles.get(position);
        // Text items (type 0) open the editor with their text for replacement. Photo items (type
        // 1) show a menu. Other types do nothing.
        switch (text.getType()) {
            case 0:
                // This is text. Open a text editor.
                openTextEditor(text.getText());
                break;
            case 1:
                StatClick.sendPageStat(context, "ANN257");
                // This is an image.
                ThumbImageItem imageItem = text.getThumbImageItem();
                // Remote photos and GIFs get the menu from editor_image_menu_for_modify, and other
                // photos get editor_image_menu. Both handle only indices 0 and 1, which insert
                // text above or below the photo.
                if (imageItem.getOriginalUrl().startsWith(HTTP_PREFIX) || DataUtil.isGifUrl(context, imageItem.getOriginalUrl())) {
                    new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogStyle))
                        .setCancelable(true)
                        .setTitle(context.getString(R.string.editor_edit_photo))
                        .setItems(R.array.editor_image_menu_for_modify, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                    
                                        pendingInsertMode = ALIGN_LEFT;
                                        openTextEditor(null);
                                        break;
                                    case 1:
                                    
                                        pendingInsertMode = ALIGN_RIGHT;
                                        openTextEditor(null);
                                        break;
                                }
                            }

                        }).show();
                } else {
                    new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogStyle))
                        .setCancelable(true)
                        .setTitle(context.getString(R.string.editor_edit_photo))
                        .setItems(R.array.editor_image_menu, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:                                   
                                        pendingInsertMode = ALIGN_LEFT;
                                        openTextEditor(null);
                                        break;
                                    case 1:
                                        pendingInsertMode = ALIGN_RIGHT;
                                        openTextEditor(null);
                                        break;
                                }
                            }

                        }).show();
                }
                break;
                
        }
    }

     @Override
    public void onKeyboardShown(boolean shown) {
        // Stored for onBackPressed, which hides the keyboard before leaving edit mode.
        keyboardVisible = shown;  
                
    }

    @Override
    public void onButtonClick(int label) {
        // Label 4 leaves edit mode, or asks to confirm the exit when there is unsaved content.
        // Unlike onBackPressed, it does not check uploadStarted.
        if (label == 4) {
            if (editMode){
                exitEditMode();
            } else {
                // If we have any text or a selected image list, then we'll ask how to proceed.
                if (hasUnsavedContent()) {
                    confirmExit();
                } else {
                    finish();
                }
            }
            
        }

        // Label 6 commits the typed text in edit mode and otherwise submits the post. The keyboard
        // is hidden in both cases.
        if (label == 6) {

                if (editMode) {
                    commitTextItem(contentEditText.getText().toString());
                } else {
                    submitPost();
                }
                hideKeyboard();  
        }
    }



    /**
     * Processes the changed status of any mandatory checkbox.
     *
     * @param v The view to change status.
     * @return The new checked state.
     */
    public boolean toggleViewChecked(View v) {
        // The new state is the opposite of the tag state. An untagged view therefore becomes
        // checked on its first tap.
        boolean status = isViewChecked(v);
        setViewChecked(v, !status);
        return !status;
    }

    /**
     * Checks if the given checkbox view has been checked.
     *
     * @param v The view to check.
     * @return True if it's checked, False otherwise.
     */
    public boolean isViewChecked(View v) {
        // A view with no tag counts as unchecked.
        Boolean checked = (Boolean) v.getTag();
        return (checked == null) ? false : checked.booleanValue();
    }

    /**
     * Updates the view with the given checked state, changing the background according to the
     * given status.
     *
     * @param v The view to change.
     * @param checked The new checked status.
     */
    public void setViewChecked(View v, boolean checked) {
        // Background and tag are set together, so isViewChecked stays consistent with what is
        // drawn.
        v.setBackgroundResource(checked ? R.drawable.small_box_tab : R.drawable.small_box_nor);
        v.setTag(checked);
    }
    /**
     * Adds the selected profile photo to the profile upload files and shows it.
     *
     * @param imageList The selected profile photo list.
     */
    public void addProfilePhotos(ArrayList<ThumbImageItem> imageList) {
        // Force us out of edit mode.
        if (editMode) {
            exitEditMode();
        }

        // Add the images to the list.
        if (imageList != null) {
            // Only the first selected image is used, as a type 2 item. imageList must be
            // non-empty.
            UploadFileData uploadFile = new UploadFileData();
            uploadFile.setType(2);
            uploadFile.setThumbImageItem(imageList.get(0));
             
            profileUploadFiles.add(uploadFile);
            editorInfo.setAttachFiles(profileUploadFiles);
            // In modify mode, when the reg date differs from the new photo's media key, the old
            // reg date is kept as the mod date before being replaced.
            if(DataUtil.nullToEmpty(editorInfo.getRegDate()) != null && modifyMode && !editorInfo.getRegDate().equals(selectedProfilePhotos.get(0).getMediaKey())){
               editorInfo.setModDate(editorInfo.getRegDate());  
            }
            // The reg date then holds the new photo's media key as a string. The field list is
            // read here, which onActivityResult has just set to the same list as the argument.
            editorInfo.setRegDate(String.valueOf(selectedProfilePhotos.get(0).getMediaKey()));
            loadProfileImage(selectedProfilePhotos.get(0).getOriginalUrl(), profileImageView);
            refreshSaveButton();
        }
    }
 


    /**
     * Checks the given EditText for forbidden words and, for the nickname, invalid characters.
     */
    public class InputValidationWatcher implements TextWatcher {
        /**
         * Holds the text from before the latest change, recorded in beforeTextChanged and restored
         * when a nickname fails the pattern.
         */
        private String oldText = null;
        private EditText editText = null;
        private boolean checkingNickAlso = false; // True when validating the nickname.

        public InputValidationWatcher(EditText edittext, boolean checkingNick) {
            editText = edittext;
            checkingNickAlso = checkingNick;
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            // The text is captured as a final copy so the dialog callback later removes the word
            // from the text as it was when the check ran.
            final String currentText = editable.toString();
            
            // Empty text skips every check but still refreshes the complete button.
            if (editable.toString().length() > 0) {
                int wordlen = forbiddenWords.length;

                for (int i = 1; i < wordlen; i++) {
                    final String word = forbiddenWords[i];
                    // The check stops at the first forbidden word found and returns early, so
                    // refreshSaveButton is skipped for that change.
                    if (currentText.contains(word)) {
                        // Showing the alert dialog for forbidden words
                        MessageAlertDialog dlg = new MessageAlertDialog(context);
                        dlg.setTitleRes(R.string.alert);
                        dlg.setMessageRes(checkingNickAlso ? R.string.editor_nickname_valid_check : R.string.editor_title_valid_check);
                        dlg.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
                        dlg.setButtonListener(new BaseAlertDialog.ButtonClickListener() {
                            @Override
                            public boolean onButtonClick(int which) {
                                // Update the editable text, removing the invalid word.
                                editText.setText(currentText.replace(word, ""));
                                editText.setSelection(editText.length());
                                return false;
                            }
                        });
                        dlg.show();
                        
                        return;
                    }
                }

                // Nicknames may only contain Korean letters, Latin letters and digits.
                if (checkingNickAlso) {
                    // The nickname must consist entirely of the characters in this class, with at
                    // least one character. The pattern is compiled again on every change.
                    Pattern pattern = Pattern.compile("^[\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u119e\u11a2\u2025a-zA-Z0-9]+$");
                    Matcher match = pattern.matcher(editable);  
                    if (!match.matches()) {
                        MessageAlertDialog dlg = new MessageAlertDialog(context);
                        dlg.setTitleRes(R.string.alert);
                        dlg.setMessageRes(R.string.editor_nickname_valid_check);
                        dlg.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
                        dlg.show();

                        // Remove the invalid portion.
                        editText.setText(oldText);
                        editText.setSelection(editText.length());     
                    }
                }
            }
    
            // Refreshed after each accepted change, so editorInfo's subject and writer id follow
            // the fields.
            refreshSaveButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            oldText = s.toString();

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do nothing
        }
    }
}
