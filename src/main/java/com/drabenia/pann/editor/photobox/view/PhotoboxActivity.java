/*
 * Lets the user pick up to twelve gallery photos, or take one with the camera, and hands the picks
 * back as the "selected_photo_list" result extra. On resume, GalleryLoaderTask queries MediaStore
 * for JPEG, PNG and GIF images off the UI thread and swaps them into allItems. buildBuckets then
 * groups them into folders for the list view. Picking a folder fills bucketItems and shows the
 * grid, where toggleItem edits selectedPhotos by Uri. onCreate must run readIntentExtras before
 * setupTitleBar, which reads the selection count, and findViews before the view-showing calls.
 */
package com.drabenia.pann.editor.photobox.view;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.dialog.BaseAlertDialog;
import com.drabenia.pann.common.dialog.MessageAlertDialog;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.util.PermissionUtils;
import com.drabenia.pann.common.util.StatClick;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.common.view.PannProgressDialog;
import com.drabenia.pann.editor.photobox.GalleryMediaReceiver;
import com.drabenia.pann.editor.photobox.model.ThumbImageItem;
import com.drabenia.pann.editor.photobox.util.PhotoStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("deprecation")
public class PhotoboxActivity extends AppCompatActivity implements ActionBar2.OnButtonClickListener, DialogInterface.OnCancelListener {
    /**
     * Checked in two places: the camera button blocks only when the count equals this value, and
     * toggleItem refuses to add once the count is at or above it.
     */
    public static final int MAX_SELECT_COUNT = 12; // 최대 첨부 photo 개수
    /**
     * Request code that onActivityResult matches to recognise the camera's result.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int THUMB_SIZE = 80;
    public static final String PLATFORM_LABEL = "Android M";
    /**
     * Set in onCreate and cleared in onDestroy; the loader's background query and several dialogs
     * read it.
     */
    private Context context = null;
    private ActionBar2 titleBar = null;
    private Dialog progressDialog = null;
    /**
     * Registered in onResume and unregistered in onPause; it is set to null only when
     * unregistering succeeds.
     */
    private BroadcastReceiver mediaReceiver = null;
    /**
     * Holds at most one running load: startDataLoading cancels any earlier task, and onPostExecute
     * clears the field when a load ends.
     */
    private GalleryLoaderTask loaderTask = null;
    private ListView listView = null;
    private PhotoboxFolderAdapter bucketAdapter = null;
    /**
     * Replaced wholesale by each successful load, sorted in place by buildBuckets, and nulled in
     * onDestroy, which the null checks elsewhere rely on.
     */
    private ArrayList<ThumbImageItem> allItems = new ArrayList<ThumbImageItem>(); // 갤러리에 존재하는 모든 사진
    /**
     * Keyed by each item's getOrientation() value, the same key showBucket filters on.
     */
    private HashMap<Integer, ArrayList<ThumbImageItem>> itemsByBucket = new HashMap<Integer, ArrayList<ThumbImageItem>>(); // 갤러리 폴더 별 (bucket_id, photos)
    private LinkedHashMap<Integer, String> bucketNames = new LinkedHashMap<Integer, String>(); // 갤러리 폴더명 때문에 필요 (bucket_id, bucket_name)
    private GridView gridView = null;
    private PhotoboxPhotoAdapter gridAdapter = null;
    /**
     * The same list instance is handed once to gridAdapter, so showBucket clears and refills it in
     * place instead of replacing it, and the adapter sees the new folder after
     * notifyDataSetChanged.
     */
    private ArrayList<ThumbImageItem> bucketItems = new ArrayList<ThumbImageItem>(); // 해당 폴더 내의 photos

    /**
     * Non-null after readIntentExtras; the same list is given to gridAdapter, so adds and removals
     * here show up in the grid.
     */
    private ArrayList<ThumbImageItem> selectedPhotos; // 이전에 선택된 목록, 현재 선택된 목록
    private String currentBucketName = null; // 사진 폴더명
    private String cameraFilePath = null; // Media Store 버전에서 하위 버전일 때, 촬영한 사진의 파일경로
    private Uri cameraUri = null; // Media Store 버전에서 상위 버전일 때, 촬영한 사진의 Uri
    private boolean fromReply = false; // 답글과 첨부함에서 각각 이 액티비티를 사용하기 때문에 구별하는 용도
    private MediaScannerConnection mediaScanner = null;
    private MediaScannerConnection.MediaScannerConnectionClient mediaScannerClient = null;
    /**
     * Each of the three placeholders is filled, in order, from selectionArgs; the two must keep
     * the same count.
     */
    private final String mimeSelection = "(mime_type in (?, ?, ?))";
    private final String[] selectionArgs = new String[]{"image/jpeg", "image/png", "image/gif"};

    /*
     *	초기화 함수
     *
     */
    private void setupTitleBar() {
        // A new ActionBar2 is built on each call, which is how onBackPressed and button code 4
        // restore the folder-list title after the grid changed it.
        titleBar = new ActionBar2(context);
        titleBar.setLeftButton(1);
        if (fromReply) { //답글에서 사진첨부 요청된 경우
            titleBar.setRightButton(1);
            titleBar.setTitle(R.string.photobox_title);
        } else {
            titleBar.setRightButton(2);
            titleBar.setTitle(getResources().getString(R.string.photobox_title));
            // The format gets an empty string and the current count, e.g. 3 selected photos gives
            // the select-format text with 3.
            titleBar.setTitleInfo(String.format(getResources().getString(R.string.photobox_select_format), "",
                    selectedPhotos == null ? 0 : selectedPhotos.size()));
        }
        titleBar.setOnButtonClicklistener(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(titleBar);
        ((Toolbar) titleBar.getParent()).setContentInsetsAbsolute(0, 0);
    }

    /**
     * Builds the folder list from allItems. It sorts allItems first, so the first item added to
     * each bucket becomes that bucket's cover in buildBucketList. It clears and refills
     * itemsByBucket and bucketNames, so showBucketList can call it again after each load.
     */
    private ArrayList<PhotoBucket> buildBuckets() {
        // allItems is null only after onDestroy; in that case there are no buckets to build.
        if (allItems == null) {
            return null;
        }
        itemsByBucket.clear();
        bucketNames.clear();
        // Holds the first caption seen for each key; it only gathers pairs, since the later name
        // sort sets the final order.
        TreeMap<Integer, String> tree = new TreeMap<Integer, String>();
        Collections.sort(allItems); // allItems 정렬
        // 갤러리 폴더 별 (bucket_id, photos) mapping
        for (ThumbImageItem item : allItems) {
            // Example: items A (key 5), B (key 7), C (key 5) give {5: [A, C], 7: [B]}, and only
            // the captions of A and B reach the tree.
            if (itemsByBucket.containsKey(item.getOrientation())) {
                itemsByBucket.get(item.getOrientation()).add(item);
            } else {
                ArrayList<ThumbImageItem> value = new ArrayList<ThumbImageItem>();
                value.add(item);
                itemsByBucket.put(item.getOrientation(), value);
                tree.put(item.getOrientation(), item.getCaption()); // (bucket_id, bucket_name)
            }
        }
        List<Map.Entry<Integer, String>> list = new ArrayList<Map.Entry<Integer, String>>(tree.entrySet());
        // The last return compares t2 to t1 and negates the result, which sorts entries by folder
        // name ascending, e.g. "Camera" before "Download".
        Collections.sort(list, new Comparator<Map.Entry<Integer, String>>() { // value로도 정렬
            public int compare(Map.Entry<Integer, String> t1, Map.Entry<Integer, String> t2) {
                if (t1.equals(t2.getValue()))
                    return t1.getKey().compareTo(t2.getKey());
                return t2.getValue().compareTo(t1.getValue()) * -1;
            }
        });
        //갤러리 폴더명 mapping
        for (Map.Entry<Integer, String> entry : list) {
            bucketNames.put(entry.getKey(), entry.getValue()); // (bucket_id, bucket_name)
        }
        return buildBucketList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: extras first (fromReply and the selection count feed the title bar), then
        // views, which the camera button and showBucketView need.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.photobox_main);
        readIntentExtras();
        setupTitleBar();
        findViews();
        setupCameraButton();
        showBucketView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling allItems makes later buildBuckets and onPostExecute calls skip their work.
        context = null;
        if (allItems != null) {
            allItems.clear();
            allItems = null;
        }
        if (bucketAdapter != null) {
            bucketAdapter.clear();
            bucketAdapter = null;
        }
        if (gridAdapter != null) {
            gridAdapter.clear();
            gridAdapter = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws; the exception is swallowed here.
        if (mediaReceiver != null) {
            try {
                unregisterReceiver(mediaReceiver);
                mediaReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any of these media events triggers a full reload of the gallery.
        IntentFilter loggedInIntent = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        loggedInIntent.addAction(Intent.ACTION_MEDIA_REMOVED);
        loggedInIntent.addAction(Intent.ACTION_MEDIA_MOUNTED);
        loggedInIntent.addAction(Intent.ACTION_MEDIA_EJECT);
        // A filter with no data scheme matches only intents without data, and these media
        // broadcasts carry a file: data Uri, so without this scheme the receiver would never fire.
        loggedInIntent.addDataScheme("file");
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Logger.error(getClass().getSimpleName(), "onReceive action : " + action);
                // Closes the current progress dialog before the new task's onPreExecute replaces
                // the progressDialog reference.
                dismissProgress();
                startDataLoading();
            }
        };
        registerReceiver(mediaReceiver, loggedInIntent);
        Logger.debug(PhotoboxActivity.class.getSimpleName(), "on Resume() MediaReceiver.isMediaScan : " + GalleryMediaReceiver.mediaReady);
        // readIntentExtras sets the flag true, so the first resume always loads; startDataLoading
        // resets it, so later resumes reload only if something sets it true again.
        if (GalleryMediaReceiver.mediaReady) {
            startDataLoading();
        }
    }

    private void startDataLoading() {
        // Cancelling runs the old task's onCancelled, which also dismisses the progress dialog.
        if (loaderTask != null) {
            loaderTask.cancel();
            loaderTask = null;
        }
        loaderTask = new GalleryLoaderTask();
        loaderTask.execute(new Void[0]);
        GalleryMediaReceiver.mediaReady = false;
    }

    public void dismissProgress() {
        // Clearing the field turns a second dismiss into a no-op.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void readIntentExtras() {
        // Forces the first onResume to start a load.
        GalleryMediaReceiver.mediaReady = true;
        Intent intent = getIntent();
        fromReply = intent.getBooleanExtra("from_reply", false); // 답글과 첨부함에서 각각 이 액티비티를 사용하기 때문에 구별하는 용도
        // Photos chosen earlier arrive as separate instances. They are matched to gallery items by
        // content Uri, never by identity.
        selectedPhotos = intent.getParcelableArrayListExtra("selected_photo_list");
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<ThumbImageItem>();
        }
    }

    public void setupCameraButton() {
        ImageView cameraBtn = (ImageView) findViewById(R.id.btn_camera);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatClick.sendPageStat(context, "ANN119");
                // The check is for exact equality with MAX_SELECT_COUNT, unlike the at-or-above
                // check in toggleItem.
                if (selectedPhotos != null && selectedPhotos.size() == MAX_SELECT_COUNT) {
                    MessageAlertDialog messageAlert = new MessageAlertDialog(context);
                    messageAlert.setTitleRes(R.string.alert);
                    messageAlert.setMessageRes(R.string.photobox_photo_attach_max_alert);
                    messageAlert.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
                    messageAlert.show();
                } else {
                    // From Android M on, the camera permissions are checked at runtime; when they
                    // are missing, this click only shows a toast and requests them with request
                    // code 3, so the camera does not open on that tap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (PermissionUtils.hasPermissions(PhotoboxActivity.this, PannMainActivity.cameraPermissions)) {
                            launchCamera();
                        } else {
                            // The rationale text is shown when the system says an explanation is
                            // due, otherwise a generic notice; both paths then request the
                            // permission.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                Toast.makeText(PhotoboxActivity.this, R.string.permission_camera_rationale, Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(PhotoboxActivity.this, R.string.permission_need_permission, Toast.LENGTH_SHORT).show();
                            requestPermissions(PannMainActivity.cameraPermissions, 3);
                        }
                    } else
                        launchCamera();
                }
            }
        });
    }

    public void findViews() {
        listView = (ListView) findViewById(R.id.listview); // folder list
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Turns off the overscroll glow and stretch on the folder list.
            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
        gridView = (GridView) findViewById(R.id.gridview); // photo list
    }

    public void launchCamera() {
        Uri fileUri = null;
        PhotoStorage photoStorage = new PhotoStorage(this);

        // Only one of cameraUri and cameraFilePath is set here, and onActivityResult reads the
        // same one back using the same isLegacyStorage test.
        if (DataUtil.isLegacyStorage()) {
            fileUri = photoStorage.insertPictureToMediaStore();
            cameraUri = fileUri;
        } else {
            cameraFilePath = photoStorage.createPictureFilePath();
            fileUri = photoStorage.getFileUri(cameraFilePath);
        }

        // The camera writes the picture to EXTRA_OUTPUT, so onActivityResult ignores the returned
        // data and relies on the fields saved above.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Makes one bucket per key in bucketNames order. Each key has a non-empty list because
     * buildBuckets fills both maps in the same step, so get(0) is safe. That first item, first in
     * sorted order, becomes the cover.
     */
    public ArrayList<PhotoBucket> buildBucketList() {
        ArrayList<PhotoBucket> buckets = new ArrayList<PhotoBucket>();
        for (int id : bucketNames.keySet()) { // TreeMap으로 정렬
            PhotoBucket bucket = new PhotoBucket();
            String name = bucketNames.get(id);
            bucket.bucketId = id;
            bucket.bucketName = name;
            ArrayList<ThumbImageItem> items = itemsByBucket.get(id);
            ThumbImageItem cover = items.get(0);
            int count = items.size();
            bucket.cover = cover;
            bucket.count = count;
            buckets.add(bucket);
        }
        return buckets;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 카메라 촬영
        super.onActivityResult(requestCode, resultCode, data);
        // Only camera results are handled; other request codes fall through.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (DataUtil.isLegacyStorage()) {
                    // Builds an item from the saved Uri and its file path, appends it to the
                    // existing selection, and returns the whole list at once.
                    if (DataUtil.isNotEmpty(cameraUri)) {
                        ThumbImageItem photoItem = new ThumbImageItem(0, 0, null, DataUtil.getRealPathFromUri(this, cameraUri), cameraUri.toString(), null, null);
                        selectedPhotos.add(photoItem);
                        // The launching intent is reused as the result, so its original extras
                        // such as "from_reply" go back along with the updated list.
                        Intent retData = getIntent();
                        retData.putExtra("selected_photo_list", selectedPhotos);
                        setResult(RESULT_OK, retData);
                        finish();
                    }
                } else {
                    if (DataUtil.isNotEmpty(cameraFilePath)) {
                        try {
                            Uri uri = null;
                            if (DataUtil.isLegacyStorage()) {
                                uri = cameraUri;
                            } else {
                                PhotoStorage photoStorage = new PhotoStorage(this);
                                uri = photoStorage.getFileUri(cameraFilePath);
                            }
                            // The scanner connects asynchronously: onMediaScannerConnected scans
                            // cameraFilePath and onScanCompleted disconnects. The result is set
                            // and the activity finishes right after connect, without waiting for
                            // the scan.
                            mediaScanner = null;
                            mediaScannerClient = null;
                            mediaScannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
                                @Override
                                public void onMediaScannerConnected() {
                                    mediaScanner.scanFile(cameraFilePath, null);
                                }

                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    mediaScanner.disconnect();
                                }
                            };
                            mediaScanner = new MediaScannerConnection(this, mediaScannerClient);
                            mediaScanner.connect();
                            // The Uri string is stored as the original url, so syncSelection and
                            // toggleItem can match this photo by Uri later.
                            ThumbImageItem photoItem = new ThumbImageItem(0, 0, null, cameraFilePath, uri.toString(), null, null);
                            selectedPhotos.add(photoItem);
                            Intent retData = getIntent();
                            retData.putExtra("selected_photo_list", selectedPhotos);
                            setResult(RESULT_OK, retData);
                            finish();
                        } catch (Exception e) {
                            Logger.error(PhotoboxActivity.class.getSimpleName(), e);
                        }
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Deletes the row that launchCamera inserted ahead of time, so a cancelled capture
                // leaves no entry in MediaStore.
                if (DataUtil.isLegacyStorage()) {
                    // 취소했으면 db 에서 uri 삭제
                    if (cameraUri != null) {
                        try {
                            context.getContentResolver().delete(cameraUri, null, null);
                        } catch (Exception e) {
                            Logger.error(PhotoboxActivity.class.getSimpleName(), e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the photo grid for the folder list; only on the folder list does it
        // ask to cancel the whole selection.
        if (gridView.isShown()) {
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            RelativeLayout bottomMenu = (RelativeLayout) findViewById(R.id.bottom_bar);
            bottomMenu.setVisibility(View.VISIBLE);
            setupTitleBar();
        } else
            confirmCancel();
    }

    public void showBucketList() {
        // A new adapter is built after every completed load, since buildBuckets rebuilds the
        // folder data.
        bucketAdapter = new PhotoboxFolderAdapter(this, buildBuckets());
        listView.setAdapter(bucketAdapter);
    }

    public void syncSelection() {
        // Marks items in the open folder as selected when their Uri matches a selected photo. The
        // cost is selected count times folder size.
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<ThumbImageItem>();
        } else {
            int selectedCount = selectedPhotos.size();
            for (int i = 0; i < selectedCount; i++) {
                ThumbImageItem selectedItem = selectedPhotos.get(i);
                int count = bucketItems.size();
                for (int j = 0; j < count; j++) {
                    ThumbImageItem item = bucketItems.get(j);
                    // Matching is by original url string, because photos passed in through the
                    // intent are different instances from the gallery items.
                    if (selectedItem.getOriginalUrl().equals(item.getOriginalUrl()))
                        item.setSelected(true);
                }
            }
        }
    }

    public void confirmCancel() {
        MessageAlertDialog selectCancel = new MessageAlertDialog(this);
        selectCancel.setTitleRes(R.string.alert);
        selectCancel.setMessageRes(R.string.photobox_cancel_select);
        selectCancel.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
        selectCancel.setButtonTextRes(DialogInterface.BUTTON_NEGATIVE, R.string.cancel);
        selectCancel.setButtonListener(new BaseAlertDialog.ButtonClickListener() {
            @Override
            public boolean onButtonClick(int which) {
                // Only the positive button leaves, with RESULT_CANCELED and no selection; the
                // negative button just lets the dialog close.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return false;
            }
        });
        selectCancel.show();
    }

    public void showBucketView() {
        gridView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        RelativeLayout bottomMenu = (RelativeLayout) findViewById(R.id.bottom_bar);
        bottomMenu.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        // Passes this activity as the cancel listener; onCancel does nothing, so cancelling the
        // dialog does not stop the load.
        progressDialog = PannProgressDialog.createAndShow(this, null, true, this);
    }

    public void showPhotoGrid() {
        // Runs before the adapter is created or notified, so matching items already show as
        // selected when drawn.
        syncSelection();
        titleBar.setTitle(currentBucketName);
        titleBar.setTitleInfo(String.format(getResources().getString(R.string.photobox_select_format), "", selectedPhotos == null ? 0 : selectedPhotos.size()));
        gridView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        RelativeLayout bottomMenu = (RelativeLayout) findViewById(R.id.bottom_bar);
        bottomMenu.setVisibility(View.GONE);
        // The adapter is created once and keeps references to bucketItems and selectedPhotos,
        // which later calls change in place.
        if (gridAdapter == null) {
            gridAdapter = new PhotoboxPhotoAdapter(this, bucketItems, selectedPhotos, fromReply);
            gridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onButtonClick(int button) {
        // Code 4 behaves like back, and code 6 returns the current selection.
        if (button == 4) {
            if (gridView.isShown()) {
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                RelativeLayout bottomMenu = (RelativeLayout) findViewById(R.id.bottom_bar);
                bottomMenu.setVisibility(View.VISIBLE);
                setupTitleBar();
            } else {
                confirmCancel();
            }
        } else if (button == 6) {
            // Finishing with an empty list is refused; a toast is shown instead.
            if (selectedPhotos == null || selectedPhotos.size() == 0) {
                Toast.makeText(this, R.string.photobox_no_select, Toast.LENGTH_SHORT).show();
            } else {
                Intent retData = getIntent();
                retData.putExtra("selected_photo_list", selectedPhotos);
                setResult(RESULT_OK, retData);
                finish();
            }
        }
    }

    public void selectBucket(String bucketName, int bucketId) {
        showBucket(bucketName, bucketId);
    }

    /*
     *	 모든 사진을 db에서 query
     *
     */
    public ArrayList<ThumbImageItem> queryPictures(Context context) {
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ArrayList<ThumbImageItem> totalItems = new ArrayList<ThumbImageItem>();
        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.LONGITUDE,
                MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.SIZE};
        ContentResolver cr = context.getContentResolver();
        // A null sort order leaves row order to the provider; ordering happens later in
        // buildBuckets.
        Cursor cursor = cr.query(queryUri, projection, mimeSelection, selectionArgs, null);
        if (cursor != null) {
            // Moving to the first row and calling moveToNext on every pass, skipped rows included,
            // keeps the index loop and the cursor position in step.
            cursor.moveToFirst();
            int columnId = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int columnBucketid = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int columnBucketName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int columnTakenDate = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            int columnModifiedDate = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
            int columnOrientation = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            int columnSize = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
            final int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                long id = cursor.getLong(columnId);
                // Example: id 42 becomes EXTERNAL_CONTENT_URI with "/42" appended, and that string
                // is what selections match on.
                Uri item = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(id));
                int bucketId = cursor.getInt(columnBucketid);
                String bucketName = cursor.getString(columnBucketName);
                // An empty folder name becomes the literal "0".
                if (DataUtil.isEmpty(bucketName)) {
                    bucketName = "0";
                }
                long taken = cursor.getLong(columnTakenDate);
                long modified = cursor.getLong(columnModifiedDate);
                int orientation = cursor.getInt(columnOrientation);
                final String sizeValue = cursor.getString(columnSize);
                // Rows with no size or a size of zero or less are skipped. A size that is not a
                // valid int makes parseInt throw out of this method, and doInBackground then
                // returns null for the whole load.
                if (item == null || sizeValue == null || Integer.parseInt(sizeValue) <= 0) {
                    cursor.moveToNext();
                    continue;
                }
                // 촬영일이 없으면 수정일(초 단위)을 밀리초로 환산
                if (taken <= 0) {
                    taken = modified * 1000;
                }
                // Values above 10^15 are divided by 1000, e.g. 1,500,000,000,000,000 becomes
                // 1,500,000,000,000.
                if (taken > 1000000000000000L) {
                    taken = taken / 1000L;
                }
                ThumbImageItem thumb = new ThumbImageItem(id, bucketId, bucketName, item.toString(), taken, orientation, sizeValue);
                totalItems.add(thumb);
                cursor.moveToNext();
            }
            Logger.debug(PhotoboxActivity.class.getSimpleName(), "queryAllPictureData totalItems.size() : " + totalItems.size());
            cursor.close();
        }
        return totalItems;
    }

    public void showBucket(String bucketName, int bucketId) {
        bucketItems.clear();
        // A linear scan keeps only items whose getOrientation() equals the bucket id, in the order
        // of allItems.
        int count = allItems.size();
        for (int i = 0; i < count; i++) {
            ThumbImageItem item = allItems.get(i);
            if (item != null && item.getOrientation() == bucketId) {
                bucketItems.add(item);
            }
        }
        currentBucketName = bucketName;
        showPhotoGrid();
    }

    /**
     * In reply mode the first tap returns that single photo at once. Otherwise the tap toggles
     * membership by Uri, and a photo is added only while under MAX_SELECT_COUNT.
     */
    public void toggleItem(ImageView checkbox, ThumbImageItem item) {
        // The count is read before any change, so the search below and the limit check both use
        // the size as it was before the tap.
        int currCount = selectedPhotos.size();
        boolean wasChecked = item.isSelected();
        boolean nowChecked = !wasChecked;
        // The flag and checkbox flip at once; if the limit blocks the add, both are set back
        // further down.
        item.setSelected(nowChecked);
        checkbox.setVisibility(nowChecked ? View.VISIBLE : View.GONE);

        if (fromReply) { // 답글에서 사진추가 요청된 경우 바로 종료
            // Reply mode appends without a duplicate check and returns straight away, so a single
            // tap ends the picker.
            selectedPhotos.add(item);
            Intent retData = getIntent();
            retData.putExtra("selected_photo_list", selectedPhotos);
            setResult(RESULT_OK, retData);
            finish();
        } else {
            boolean exists = false;
            int indexOfItem = 0;
            // Looks up the tapped photo by Uri and records its index for a possible removal.
            for (int i = 0; i < currCount; i++) {
                ThumbImageItem selectedItem = selectedPhotos.get(i);
                if (selectedItem.getOriginalUrl().equals(item.getOriginalUrl())) {
                    exists = true;
                    indexOfItem = i;
                    break;
                }
            }
            // Only two cases change the list: a newly checked photo not yet present is added, and
            // an unchecked photo that is present is removed. Example: with 12 already selected,
            // checking a 13th shows the alert and reverts the tap.
            if (nowChecked && !exists) {
                if (currCount < MAX_SELECT_COUNT) {
                    selectedPhotos.add(item);
                } else {
                    MessageAlertDialog messageAlert = new MessageAlertDialog(this); // notificaion dialog
                    messageAlert.setTitleRes(R.string.alert);
                    messageAlert.setMessageRes(R.string.photobox_photo_attach_max_alert);
                    messageAlert.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
                    messageAlert.show();
                    item.setSelected(false);
                    checkbox.setVisibility(View.GONE);
                }
            } else if (!nowChecked && exists) {
                selectedPhotos.remove(indexOfItem);
            }
            // Redraws the grid and refreshes the count in the title bar.
            gridAdapter.notifyDataSetChanged();
            titleBar.setTitle(currentBucketName);
            titleBar.setTitleInfo(String.format(getResources().getString(R.string.photobox_select_format), "", selectedPhotos != null ? selectedPhotos.size() : 0));
        }
    }

    /**
     * onPreExecute shows progress on the UI thread, doInBackground runs queryPictures, and
     * onPostExecute swaps the result into allItems and rebuilds the folder list.
     */
    private class GalleryLoaderTask extends CoroutinesAsyncTask<Void, Void, ArrayList<ThumbImageItem>> {

        public GalleryLoaderTask() {
            super("DataLoaderTask");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissProgress();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected ArrayList<ThumbImageItem> doInBackground(Void... params) {
            try {
                return queryPictures(context);
            } catch (Exception e) {
                Logger.error(GalleryLoaderTask.class.getSimpleName(), e);
            }
            // A null result means the query failed. onPostExecute then keeps the previous
            // allItems.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ThumbImageItem> result) {
            super.onPostExecute(result);
            try {
                dismissProgress();
                // Clearing the field means the next startDataLoading does not try to cancel a task
                // that has already finished.
                loaderTask = null;
                if (result != null) {
                    // The old list is cleared before the swap, so any adapter still holding it
                    // sees it emptied.
                    if (allItems != null) {
                        allItems.clear();
                    }
                    allItems = result;
                }
                // A failed load (null result) still rebuilds the folders from the previous items;
                // nothing is shown only when allItems is also null, which happens after onDestroy.
                if (allItems != null) {
                    showBucketList();
                }
            } catch (Exception e) {
                Logger.error(GalleryLoaderTask.class.getSimpleName(), e);
                dismissProgress();
            }
        }
    }

    /**
     * Plain holder for one folder row: name, cover item, key and photo count, all filled in by
     * buildBucketList.
     */
    public class PhotoBucket {
        String bucketName;
        ThumbImageItem cover;
        int bucketId;
        int count;
    }
}
