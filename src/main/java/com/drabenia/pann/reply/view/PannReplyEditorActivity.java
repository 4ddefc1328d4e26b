/*
 * Screen for writing a reply: a nickname, text and at most one photo. onCreate reads the intent
 * extras into a PannReplyInfo, builds the toolbar, edit fields and attach buttons, then asks
 * ReplyValidationRequest for the server limits. The answer comes back through onValidationLoaded,
 * or through showLoginRequired or finish when it fails. A photo is picked in
 * PhotoboxIssueTalkActivity and returned through onActivityResult. submitReply turns the text and
 * photo into UploadFileData items, passes them to UploadHelper.startReplyUpload and closes the
 * screen. The text watchers keep the toolbar's complete button in step with whether both fields
 * have text.
 */
package com.drabenia.pann.reply.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.dialog.BaseAlertDialog;
import com.drabenia.pann.common.dialog.MessageAlertDialog;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.util.PermissionUtils;
import com.drabenia.pann.common.util.StatClick;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.common.view.TutorialPopup;
import com.drabenia.pann.editor.photobox.model.ThumbImageItem;
import com.drabenia.pann.editor.photobox.view.PhotoboxIssueTalkActivity;
import com.drabenia.pann.editor.upload.UploadFileData;
import com.drabenia.pann.editor.upload.UploadHelper;
import com.drabenia.pann.model.AppConfig;
import com.drabenia.pann.model.PageResult;
import com.drabenia.pann.reply.model.PannReplyInfo;
import com.drabenia.pann.reply.request.ReplyValidationRequest;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifImageView;

public class PannReplyEditorActivity extends AppCompatActivity implements ActionBar2.OnButtonClickListener, View.OnClickListener {
    /**
     * Tag used for the storage permission log lines in onClick.
     */
    public final static String LOG_TAG = "Android M";
    public final static int MAX_CONTENT_LENGTH = 80;

    /**
     * Request code for the photo picker; onActivityResult handles only results that carry this
     * code.
     */
    private final int photoRequestCode = 100;
    private Context context = null;

    private PannReplyInfo replyInfo = null;
    private ActionBar2 navigationBar = null;
    private ArrayList<UploadFileData> uploadFiles = null;
    private ArrayList<ThumbImageItem> selectedPhotos = null;
    private InputMethodManager inputMethodManager = null;
    private EditText contentEditText = null;
    private EditText nicknameEditText = null;
    private GifImageView photoImageView = null;
    private TextView countText = null;
    /**
     * Set in readIntentExtras when a parent reply id is present. setupNavigationBar reads it to
     * choose the title, so readIntentExtras must run first.
     */
    private boolean isCommentReply = false;
    /**
     * Filled by applyValidation with the pieces of the nickname filter text; not read anywhere
     * else in this class.
     */
    private String[] lengthParts = null;
    private String loadUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.pann_reply_editor_main);

        // Order matters: readIntentExtras creates replyInfo and sets isCommentReply, which
        // setupNavigationBar and loadValidation both read. setupEditTexts must also run before any
        // validation result arrives, because onValidationLoaded writes into the edit fields.
        readIntentExtras();
        setupNavigationBar();
        setupEditTexts();
        setupAttachButtons();

        loadValidation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result is handled. A cancelled picker leaves the current selection
        // untouched.
        if( resultCode == RESULT_OK ) {
            clearSelectedPhotos();

            if( requestCode == photoRequestCode ) {
                clearSelectedPhotos();
                // Replaces the selection with the picker's list. showSelectedPhoto then displays
                // only its first item.
                selectedPhotos = data.getParcelableArrayListExtra("selected_photo_list");
                showSelectedPhoto();
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        context = null;
        nicknameEditText = null;
        replyInfo = null;
        photoImageView = null;
        contentEditText=null;
        countText=null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ){
            // Dropping selectedPhotos to null makes submitReply treat the reply as having no
            // photo.
            case R.id.btn_remove :
                if(selectedPhotos != null){
                    selectedPhotos.clear();
                    selectedPhotos = null;
                }
                ((LinearLayout)findViewById(R.id.photo_attach_layout)).setVisibility(View.GONE);
                break;
            case R.id.btn_load_photobox :
                StatClick.sendPageStat(context, "ANN122");
                // From API 23 storage access is a runtime permission. When it is missing, this
                // branch only shows a hint toast and requests the permission; it does not open the
                // picker, so the user has to tap again.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    //권한 체크하는 부분
                    if (PermissionUtils.hasPermissions(PannReplyEditorActivity.this, PannMainActivity.storagePermissions)) {
                        // 권한이 존재하는 상태
                        Intent intent = new Intent(PannReplyEditorActivity.this, PhotoboxIssueTalkActivity.class);
                        intent.putExtra("from_reply", true);
                        startActivityForResult(intent, photoRequestCode);
                    }else{
                        // 권한이 없는 상태 권한을 획득 시도한다.
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Logger.info(LOG_TAG, "Displaying storage permission rationale to provide additional context.");
                            Toast.makeText(this, R.string.permission_downimage_rationale, Toast.LENGTH_SHORT).show();

                        } else {
                            Logger.info(LOG_TAG, "not granted. guild to set the permission");
                            Toast.makeText(this, R.string.permission_need_permission, Toast.LENGTH_SHORT).show();
                        }
                        requestPermissions(PannMainActivity.storagePermissions, 1);
                    }
                }else{
                    // Below API 23 the permission is granted at install, so the picker opens
                    // directly.
                    Intent intent = new Intent(PannReplyEditorActivity.this, PhotoboxIssueTalkActivity.class);
                    intent.putExtra("from_reply", true);
                    startActivityForResult(intent, photoRequestCode);
                }

                break;
        }
    }

    private void setupNavigationBar() {
        navigationBar =new ActionBar2(context);
        navigationBar.setLeftButton(1);
        navigationBar.setRightButton(2);

        if(isCommentReply)navigationBar.setTitle(R.string.reply_comment_navigation_title);
        else navigationBar.setTitle(R.string.reply_navigation_title);
        navigationBar.setOnButtonClicklistener(this);

        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM. Setting it alone hides the default title and icon
        // and shows only the custom navigationBar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(16);
        // The custom view's parent is the support Toolbar. Zeroing its insets lets navigationBar
        // span the full width.
        actionBar.setCustomView(navigationBar);
        ((Toolbar) navigationBar.getParent()).setContentInsetsAbsolute(0,0);
    }

    @Override
    public void onButtonClick(int id) {
        // The ids come from ActionBar2: 4 asks to leave and 6 submits. Any other id is ignored.
        switch (id) {
            case 4:
                confirmExit();
                break;
            case 6:
                submitReply();
                break;
            default:
                break;
        }
    }

    /**
     * Always leaves an empty, non-null list, unlike the remove button, which sets the field to
     * null.
     */
    private void clearSelectedPhotos() {
        if (selectedPhotos != null) {
            selectedPhotos.clear();
            selectedPhotos = null;
        }
        selectedPhotos = new ArrayList<ThumbImageItem>();
    }

    /**
     * Reads the extras "pann_id", "parents_reply_id" and "load_url". loadUrl is kept as the return
     * address for the login page that showLoginRequired opens. uploadFiles is created once here
     * and filled later by submitReply.
     */
    public void readIntentExtras() {
        Intent intent=null;
        String pannId=null;
        String parentsReplyId=null;

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        intent=getIntent();
        pannId=intent.getStringExtra("pann_id");
        parentsReplyId=intent.getStringExtra("parents_reply_id");
        loadUrl=intent.getStringExtra("load_url");

        Logger.debug(PannReplyEditorActivity.class.getSimpleName(), "pannId : "+pannId+" parentsReplyId : "+parentsReplyId);

        replyInfo = new PannReplyInfo();
        replyInfo.setPannId(pannId);
        replyInfo.setParentReplyId(parentsReplyId);

        uploadFiles = new ArrayList<UploadFileData>();

        if( DataUtil.isNotEmpty(parentsReplyId) ) {
            isCommentReply = true;
        }
    }

    public void setupAttachButtons() {
        ((ImageView)this.findViewById(R.id.btn_remove)).setOnClickListener(this);
        ((ImageView)this.findViewById(R.id.btn_load_photobox)).setOnClickListener(this);
    }

    /**
     * The content field gets a plain watcher. The nickname field's watcher also enforces the
     * allowed character set.
     */
    public void setupEditTexts() {
        contentEditText=(EditText)findViewById(R.id.editor);
        contentEditText.addTextChangedListener(new EditorTextWatcher(contentEditText, false));
        nicknameEditText =(EditText)findViewById(R.id.editor_nickname);
        nicknameEditText.addTextChangedListener(new EditorTextWatcher(nicknameEditText, true));
        photoImageView = (GifImageView)findViewById(R.id.photo);
    }

    /**
     * Places the tutorial popup at the bottom-right of the editor, 15dp in from the side and
     * raised by the bottom bar's height. It needs the layout already measured, otherwise getHeight
     * returns 0.
     */
    public void showTutorial() {
        RelativeLayout mainLayout=(RelativeLayout)findViewById(R.id.editor_layout);
        RelativeLayout bottomBar=(RelativeLayout)findViewById(R.id.bottom_bar);

        TutorialPopup tutorial =new TutorialPopup(this);
        tutorial.setTutorialType(4);

        tutorial.showPopupAt(mainLayout, Gravity.BOTTOM|Gravity.RIGHT, (int)DataUtil.dpToPxFloat(context,15), bottomBar.getHeight());
    }

    /**
     * Shows only the first selected photo. For a GIF the gif marker is shown and the photo area's
     * click listener is removed; for other images clicks go to onClick. Glide loads the item's
     * original URL in both cases.
     */
    public void showSelectedPhoto() {
        LinearLayout layout=null;
        ThumbImageItem photo=null;

        layout=(LinearLayout)findViewById(R.id.photo_attach_layout);
        layout.setVisibility(View.VISIBLE);
        photo=selectedPhotos.get(0);
        if(photo!=null) {
            String imageUrl=photo.getOriginalUrl();
            if( DataUtil.isGifUrl(context, imageUrl) ) {
                ((ImageView)findViewById(R.id.gif_icon)).setVisibility(View.VISIBLE);
                findViewById(R.id.photo_layout).setOnClickListener(null);
            }
            else {
                ((ImageView)findViewById(R.id.gif_icon)).setVisibility(View.GONE);
                findViewById(R.id.photo_layout).setOnClickListener(this);
            }

            Glide.with(context)
                    .load( Uri.parse(imageUrl) )
                    .into(photoImageView);
        }
    }

    /**
     * Enables the toolbar's complete state only when both fields have text. For example, nickname
     * "abc" with empty content gives setCompleteState(false, false). The first argument is false
     * on both paths.
     */
    public void updateSubmitState() {
        String content = null;
        String nickname = null;

        content = contentEditText.getText().toString();
        nickname = nicknameEditText.getText().toString();
        // 닉네임.컨텐츠 값이 넘어오면 ok.
        if( DataUtil.isNotEmpty(content) && DataUtil.isNotEmpty(nickname) ) {
            navigationBar.setCompleteState(false, true);
        }
        else {
            navigationBar.setCompleteState(false, false);
        }
    }

    /**
     * Watches one edit field. For the nickname field it rejects any change that leaves characters
     * outside the allowed set, and for both fields it refreshes the submit state.
     */
    public class EditorTextWatcher implements TextWatcher {

        private String lastText = null;
        private EditText target = null;
        private boolean isNicknameField = false;

        public EditorTextWatcher(EditText target, boolean isNicknameField) {
            this.target = target;
            this.isNicknameField = isNicknameField;
        }

        @Override
        public void beforeTextChanged(CharSequence source, int start, int count, int after) {
            // Snapshot of the text before each change, used to roll back a rejected nickname edit.
            lastText = source.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text skips the check, so clearing the nickname is always allowed. The pattern
            // accepts only Hangul syllables and jamo, a few dot marks, ASCII letters and digits.
            if( s.toString().length() > 0 && isNicknameField == true ) {
                Pattern pattern = Pattern.compile("^[가-힣ㄱ-ㅎㅏ-ㅣㆍᆞᆢ‥a-zA-Z0-9]+$");
                Matcher patternMatcher = pattern.matcher(s);
                boolean isvalid = patternMatcher.matches();

                if( isvalid == false ) {
                    MessageAlertDialog dialog = new MessageAlertDialog(context);
                    dialog.setTitleRes(R.string.alert);
                    dialog.setMessageRes(R.string.editor_nickname_valid_check);
                    dialog.setButtonTextRes(BaseAlertDialog.BUTTON_POSITIVE, R.string.confirm);
                    dialog.show();
                    // Restoring the snapshot runs this watcher again. The restored text matches
                    // the pattern, so the dialog is not shown twice. Example: typing "!" after
                    // "abc" shows the alert, puts back "abc" and moves the cursor to the end.
                    target.setText(lastText);
                    target.setSelection(target.length());
                }
            }

            // Runs for both fields on every change, including the rollback above.
            updateSubmitState();
        }
    }

    public void showEmptyContentAlert() {
        MessageAlertDialog dialog = new MessageAlertDialog(this);
        dialog.setTitleRes(R.string.alert);
        dialog.setMessageRes(R.string.reply_editor_content_hint);
        dialog.setButtonTextRes(BaseAlertDialog.BUTTON_POSITIVE, R.string.confirm);
        dialog.show();
    }

    /**
     * Asks for confirmation only when the content field has text. A nickname or an attached photo
     * alone lets the screen close at once.
     */
    public void confirmExit() {
        String content = null;

        content = contentEditText.getText().toString();

        if( DataUtil.isNotEmpty(content) ) {
            MessageAlertDialog dialog = new MessageAlertDialog(this);
            dialog.setTitleRes(R.string.alert);
            dialog.setMessageRes(R.string.reply_editor_write_cancel);
            dialog.setButtonTextRes(BaseAlertDialog.BUTTON_NEGATIVE, R.string.cancel);
            dialog.setButtonTextRes(BaseAlertDialog.BUTTON_POSITIVE, R.string.confirm);
            dialog.setButtonListener( new BaseAlertDialog.ButtonClickListener() {
                @Override
                public boolean onButtonClick(int buttonId) {
                    switch( buttonId ) {
                        // Button id -1 closes the editor. Any other button only dismisses the
                        // dialog, leaving the draft in place.
                        case -1: {
                            finish();
                            break;
                        }
                    }

                    return false;
                }
            });
            dialog.show();
        }
        else {
            finish();
        }
    }

    /**
     * Shown by ReplyValidationRequest when the server reports an error and no session id exists.
     * Button id -1 opens the gender info page in the in-app browser, passing the URL-encoded
     * loadUrl as rUrl; the editor stays open behind it. Any other button, or the back key, closes
     * the editor.
     */
    public void showLoginRequired() {
        MessageAlertDialog dialog = new MessageAlertDialog(this);
        dialog.setTitleRes(R.string.alert);
        dialog.setMessageRes(R.string.gender_msg);
        dialog.setButtonTextRes(BaseAlertDialog.BUTTON_NEGATIVE, R.string.cancel);
        dialog.setButtonTextRes(BaseAlertDialog.BUTTON_POSITIVE, R.string.confirm);
        dialog.setButtonListener( new BaseAlertDialog.ButtonClickListener() {
            @Override
            public boolean onButtonClick(int buttonId) {
                switch( buttonId ) {
                    case -1: {
                        String url = getString(R.string.MASHUP_GENDER_INFO) + "?type=G&rUrl=" + DataUtil.urlEncodeUtf8(loadUrl);
                        ActivityLauncher.openBrowser(context, url, 0,
                                context.getResources().getString(R.string.my_talk), "none",
                                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        break;
                    }
                    default: {
                        finish();
                        break;
                    }

                }

                return false;
            }
        });
        dialog.setKeyListener( new BaseAlertDialog.KeyListener() {
            @Override
            public boolean onKey(int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    finish();
                }

                return false;
            }
        });
        dialog.show();
    }

    /**
     * Only exceptions thrown while building or starting the request are caught here. The server's
     * answer arrives later, on the ReplyValidationRequest callback.
     */
    public void loadValidation() {
        ReplyValidationRequest request = new ReplyValidationRequest(this);

        try {
            request.requestValidation(replyInfo.getPannId(), replyInfo.getParentReplyId());
        }
        catch( Exception e ) {
            Logger.error( PannReplyEditorActivity.class.getSimpleName(), e.getMessage() );
        }
    }

    /**
     * Builds the upload list from the current fields and starts the upload. An empty content field
     * with no photo only shows an alert. Otherwise the text item (type 0) is added before the
     * image item (type 1), so a reply with both sends two entries in that order.
     */
    public void submitReply() {
        String nickname = null;
        String content = null;
        ThumbImageItem photo = null;

        nickname = nicknameEditText.getText().toString();
        content = contentEditText.getText().toString();
        // Only the first selected photo is used. A null selection, set by the remove button, means
        // no photo.
        photo = (selectedPhotos == null) ? null : selectedPhotos.get(0);

        // Step 1. 입력 내용이 없으면 업로드 하지 않는다.
        if ( DataUtil.isEmpty(content) && photo == null ) {
            showEmptyContentAlert();
            return;
        }

        // Step 3. 텍스트 추가
        if (DataUtil.isNotEmpty(content)) {
            UploadFileData uploadFile = new UploadFileData();
            uploadFile.setText(content);
            uploadFile.setType(0);
            uploadFiles.add(uploadFile);
        }

        // Step 4. 이미지 추가
        if (photo != null) {
            UploadFileData uploadFile = null;

            uploadFile = new UploadFileData();
            uploadFile.setThumbImageItem(photo);
            uploadFile.setType(1);
            uploadFiles.add(uploadFile);
        }

        // Step 6. 업로드 요청 데이터와 함께 업로드를 시작한다.
        replyInfo.setNickname(nickname);
        replyInfo.setUploadFiles(uploadFiles);
        // The editor finishes right after starting the upload, without waiting for any result from
        // it.
        UploadHelper.startReplyUpload(this, replyInfo);

        // Step 7. 화면 종료
        finish();
    }

    /**
     * The nickname field is filled with the device id and the cursor moved to its end. setText
     * fires the nickname watcher, so the id also passes through the character check. Server limits
     * are applied only when the response had a validation object, and the submit state is
     * refreshed last.
     */
    public void onValidationLoaded(PageResult pageResult) {
        String deviceName = null;

        deviceName = AppConfig.getInstance().getDeviceId();

        nicknameEditText.setText(deviceName);
        nicknameEditText.setSelection(AppConfig.getInstance().getDeviceId().length());

        if( pageResult != null ) {
            applyValidation(pageResult);
        }
        updateSubmitState();
    }

    /**
     * Reads the limits from the PageResult slots that ReplyValidationRequest filled: totalCount is
     * the content length and page is the nickname length. A missing maxSize arrives as 0, and
     * LengthFilter(0) then blocks all input. setFilters replaces any filters the fields had
     * before.
     */
    public void applyValidation(PageResult pageResult) {
        String[] contentLength = null;
        InputFilter.LengthFilter contentFilter = null;
        InputFilter.LengthFilter nameFilter = null;

        contentFilter = new InputFilter.LengthFilter( pageResult.getTotalCount() );
        nameFilter = new InputFilter.LengthFilter( pageResult.getPage() );

        contentEditText.setFilters( new InputFilter[] {contentFilter} );
        nicknameEditText.setFilters( new InputFilter[] {nameFilter} );

        // Splits the nickname filter text on "/", then splits its second piece on "(", "|" and
        // ")". For example "x/y(z)" gives ["x", "y(z)"] and then lengthParts ["y", "z"].
        contentLength = pageResult.getMessage().split("[/]");

        lengthParts = contentLength[1].split("[(|)]");
    }

}
