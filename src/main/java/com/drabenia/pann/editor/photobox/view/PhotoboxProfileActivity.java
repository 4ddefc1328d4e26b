/*
 * Lets the user pick one profile photo, either from the device's image folders or by taking a new
 * picture, and returns it to the caller in the "selected_profile_photo" extra of the result
 * intent. onCreate reads the incoming selection and sets up the views. onResume registers a media
 * broadcast receiver and, when GalleryMediaReceiver.mediaReady is set, runs DataLoaderTask, which
 * queries MediaStore off the main thread and then groups the photos into folders for the list.
 * Choosing a folder filters allPhotos into filteredPhotos and switches to the grid, where
 * togglePhotoSelection keeps the one-photo limit. The camera path runs through openCamera and
 * onActivityResult, and the confirm, back and cancel paths all end in setResult and finish.
 */
package com.drabenia.pann.editor.photobox.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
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
import com.drabenia.pann.common.dialog.BaseAlertDialog.ButtonClickListener;
import com.drabenia.pann.common.dialog.MessageAlertDialog;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.util.PermissionUtils;
import com.drabenia.pann.common.util.StatClick;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.common.view.ActionBar2.OnButtonClickListener;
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
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * Acts as the title bar's button listener and as the progress dialog's cancel listener; onCancel
 * is empty, so cancelling the dialog does not stop a running load.
 */
public class PhotoboxProfileActivity extends AppCompatActivity implements OnButtonClickListener,OnCancelListener {

	/**
	 * Set to this activity in onCreate and used by the camera button, the loader and the
	 * cancel-time deletion; onDestroy sets it back to null.
	 */
	private Context context = null;
	private ActionBar2 titleBar = null;
	private Dialog progressDialog = null;
	private BroadcastReceiver mediaReceiver = null;
	private DataLoaderTask dataLoaderTask = null;

	private ListView listView = null; // 폴더 리스트 뷰
	private PhotoboxProfileFolderAdapter albumAdapter = null;
	/**
	 * Replaced by each load that returns a list, and set to null in onDestroy.
	 */
	private ArrayList<ThumbImageItem> allPhotos = new ArrayList<ThumbImageItem>(); // 모든 사진 리스트
	/**
	 * Keyed by each photo's getOrientation() value and filled in loadAlbums together with
	 * bucketNames, so every key in bucketNames has a non-empty list here, which buildAlbumList
	 * relies on.
	 */
	private HashMap<Integer, ArrayList<ThumbImageItem>> photosByBucket = new HashMap<Integer, ArrayList<ThumbImageItem>>();
	/**
	 * Keeps the name-sorted order built in loadAlbums, and that order becomes the folder order in
	 * buildAlbumList.
	 */
	private LinkedHashMap<Integer, String> bucketNames = new LinkedHashMap<Integer, String>();

	private GridView gridView = null; // 사진 그리드 뷰
	private PhotoboxPhotoAdapter photoAdapter = null;
	/**
	 * Holds at most one item outside reply mode, and is what every success path puts into the
	 * result intent.
	 */
	private ArrayList<ThumbImageItem> selectedPhotos; // 선택된 사진 리스트
	/**
	 * The same list object is given to the photo adapter when the adapter is created, and
	 * filterByBucket clears and refills it for each folder.
	 */
	private ArrayList<ThumbImageItem> filteredPhotos = new ArrayList<ThumbImageItem>(); // 현재 표시할 사진 리스트
	private String bucketName = null;

	// 카메라 촬영 시 변수
	public final static int REQUEST_CODE_UNUSED = 1;
	/**
	 * Checked in onActivityResult to recognise the capture result.
	 */
	public final static int REQUEST_IMAGE_CAPTURE = 1;
	/**
	 * Set only on the non-legacy storage path; cameraImageUri is set only on the legacy path.
	 */
	private String cameraImagePath = null;
	private Uri cameraImageUri = null;
	/**
	 * When true, the title bar shows no selection count and the first tap in the grid returns that
	 * photo at once.
	 */
	private boolean fromReply = false;

	private MediaScannerConnection mediaScanner = null;
	private MediaScannerConnectionClient mediaScannerClient = null;

	/**
	 * The three placeholders are bound in order to imageMimeTypes, so the query keeps only JPEG,
	 * PNG and GIF rows; adding a type needs both another ? and another array entry.
	 */
	private final String selectionClause = "(" + Images.Media.MIME_TYPE + " in (?, ?, ?))";
	private final String[] imageMimeTypes = new String[]{"image/jpeg", "image/png", "image/gif"};

	public static final int THUMBNAIL_SIZE = 80;

	public PhotoboxProfileActivity() {
		super();
	}

	/**
	 * Builds a new ActionBar2 on every call and installs it as the custom action bar view, so
	 * calling it again when leaving the grid resets the folder title back to the photobox title.
	 */
	private void setupTitleBar() {
		titleBar = new ActionBar2(context);
		titleBar.setLeftButton(1);
		if (fromReply) {
			titleBar.setRightButton(1);
			titleBar.setTitle(R.string.photobox_title);
		} else {
			titleBar.setRightButton(2);
			titleBar.setTitle(getResources().getString(R.string.photobox_title));
			// The count shows the current selection size, for example 1 after a camera or grid
			// pick, or 0 when nothing is selected.
			titleBar.setTitleInfo(String.format(getResources().getString(R.string.photobox_select_format_add_one), "", selectedPhotos == null? 0 : selectedPhotos.size()));
		}
		titleBar.setOnButtonClicklistener(this);
		final ActionBar vActionBar = getSupportActionBar();
		vActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		vActionBar.setCustomView(titleBar);
		final Toolbar parent = (Toolbar) titleBar.getParent();
		// Zero insets let the custom view span the whole toolbar width.
		parent.setContentInsetsAbsolute(0, 0);
	}

	/**
	 * Sorts allPhotos in ThumbImageItem's natural order, then groups them by getOrientation(). The
	 * first photo seen for each key gives the folder name through getCaption(). Because of the
	 * sort, that same photo becomes the folder thumbnail in buildAlbumList. Returns null when
	 * allPhotos is null.
	 */
	@SuppressLint("UseSparseArrays")
	private ArrayList<AlbumItem> loadAlbums() {
		// album foler에 들어갈 정보 setting
		if (allPhotos == null) return null;

		// A TreeMap, so before the name sort the entries are in ascending key order;
		// Collections.sort is stable, so folders with equal names stay in key order.
		TreeMap<Integer, String> filteredNames = new TreeMap<Integer, String>();

		Collections.sort(allPhotos);

		for (ThumbImageItem p : allPhotos) {
			if (photosByBucket.containsKey(p.getOrientation())) {
				ArrayList<ThumbImageItem> photoList = photosByBucket.get(p.getOrientation());
				photoList.add(p);
			}
			else {
				ArrayList<ThumbImageItem> newPhotoList = new ArrayList<ThumbImageItem>();
				newPhotoList.add(p);
				photosByBucket.put(p.getOrientation(), newPhotoList);
				filteredNames.put(p.getOrientation(), p.getCaption());
			}
		}

		List<Entry<Integer, String>> sortList = new ArrayList<Entry<Integer, String>>(filteredNames.entrySet());

		// The else branch negates b.compareTo(a), which gives ascending name order: for "Camera"
		// and "Download", "Download".compareTo("Camera") is positive, negated to negative, so
		// Camera comes first.
		Collections.sort(sortList, new Comparator<Entry<Integer, String>>() {
			@Override
			public int compare(Entry<Integer, String> a, Entry<Integer, String> b) {
				if(a.equals(b.getValue())){
					return a.getKey().compareTo(b.getKey());
				}
				else
					return b.getValue().compareTo(a.getValue())*-1;

			}
		});

		for (Entry<Integer, String> entry : sortList) {
			bucketNames.put(entry.getKey(), entry.getValue());
		}

		return buildAlbumList();
	}

	/**
	 * Cancels any pending task so that only the latest query delivers results. It then clears
	 * mediaReady, so later onResume calls start no load until the flag is true again; the receiver
	 * can still trigger loads.
	 */
	private void startDataLoader() {
		if(dataLoaderTask != null) {
			dataLoaderTask.cancel();
			dataLoaderTask = null;
		}
		dataLoaderTask = new DataLoaderTask();
		dataLoaderTask.execute(new Void[0]);
		GalleryMediaReceiver.mediaReady = false;
	}

	/**
	 * Nulling the field makes repeated calls from onCancelled, onPostExecute and the receiver
	 * harmless.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Setting mediaReady here makes the first onResume start a load. A missing selection extra
	 * becomes an empty list, so later size() and add() calls don't fail.
	 */
	public void readIntentExtras() {
		GalleryMediaReceiver.mediaReady = true;
		Intent intent = getIntent();
		fromReply = intent.getBooleanExtra("from_reply", false);
		selectedPhotos = intent.getParcelableArrayListExtra("selected_profile_photo");
		if(selectedPhotos == null) selectedPhotos = new ArrayList<ThumbImageItem>();
	}

	public void setupCameraButton() {
		ImageView cameraButton = (ImageView) findViewById(R.id.btn_camera);
		cameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatClick.sendPageStat(context, "ANN119");
				// With one photo already chosen, the limit alert is shown instead of opening the
				// camera.
				if (selectedPhotos != null && selectedPhotos.size() == 1) {
					MessageAlertDialog photoboxMaxAlert = new MessageAlertDialog(context);
					photoboxMaxAlert.setTitleRes(R.string.alert);
					photoboxMaxAlert.setMessageRes(R.string.photobox_profile_photo_attach_max_alert);
					photoboxMaxAlert.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
					photoboxMaxAlert.show();
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (PermissionUtils.hasPermissions(PhotoboxProfileActivity.this, PannMainActivity.cameraPermissions)) {
							openCamera();
						} else {
							if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
								Toast.makeText(PhotoboxProfileActivity.this, R.string.permission_camera_rationale, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(PhotoboxProfileActivity.this, R.string.permission_need_permission, Toast.LENGTH_SHORT).show();
							}
							// The camera is not opened on this path; the permission request uses
							// request code 3.
							requestPermissions(PannMainActivity.cameraPermissions, 3);
						}
					} else openCamera();
				}
			}
		});
	}

	public void findViews() {
		listView = (ListView) findViewById(R.id.listview);
    	// List over-scroll is switched off only on API levels where setOverScrollMode exists.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    		listView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
    	}
		gridView = (GridView) findViewById(R.id.gridview);
	}

	/**
	 * On legacy storage, a MediaStore row is inserted first and its Uri is kept, so
	 * onActivityResult can either return it or delete it on cancel. Otherwise a file path is
	 * created, and its Uri is passed as the capture output.
	 */
	public void openCamera() {
		Uri uri;
		PhotoStorage storage = new PhotoStorage(this);
		if (DataUtil.isLegacyStorage()) {
			uri = storage.insertPictureToMediaStore();
			cameraImageUri = uri;
		}
		else {
			cameraImagePath = storage.createPictureFilePath();
			uri = storage.getFileUri(cameraImagePath);
		}
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
	}

	/*==============================================================*/
	// Image File Helper
	/*==============================================================*/

	/**
	 * @apiNote [AllPhotoList 사진 정보를 이용하여 게시물을 카운트와 함께 저장해둔다]
	 */
	public class AlbumItem {
		/**
		 * One folder row: the grouping key, its display name, the first photo of the group as
		 * thumbnail, and the number of photos in the group.
		 */
		int bucketId;
		String bucketName;
		ThumbImageItem thumbnail;
		int photoCount;
	}

	/**
	 * Walks bucketNames in its stored order and takes photos.get(0) and the size of each group;
	 * this needs loadAlbums to have filled both maps, or get(0) would fail on a missing group.
	 */
	public ArrayList<AlbumItem> buildAlbumList() {
		ArrayList<AlbumItem> items = new ArrayList<AlbumItem>();
		int bucketId;
		for (Integer i : bucketNames.keySet()) {
			bucketId = i;
			AlbumItem item = new AlbumItem();
			String bName = bucketNames.get(bucketId);
			ArrayList<ThumbImageItem> photos = photosByBucket.get(bucketId);
			ThumbImageItem image = photos.get(0);
			int photoCount = photos.size();
			item.bucketId = bucketId;
			item.bucketName = bName;
			item.thumbnail = image;
			item.photoCount = photoCount;
			items.add(item);
		}
		return items;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE_CAPTURE) {
			if (resultCode == RESULT_OK) {
				if(DataUtil.isLegacyStorage()){
					// On success, the picture already lives at the pre-inserted MediaStore Uri, so
					// it is returned with its resolved path, and the activity finishes.
					if (DataUtil.isNotEmpty(cameraImageUri)) {
						ThumbImageItem image = new ThumbImageItem(0, 0, null, DataUtil.getRealPathFromUri(this, cameraImageUri), cameraImageUri.toString(), null, null);
						selectedPhotos.add(image);
						Intent intent = getIntent();
						intent.putExtra("selected_profile_photo", selectedPhotos);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				else {
					if (DataUtil.isNotEmpty(cameraImagePath)) {
						try {
							Uri uri = DataUtil.isLegacyStorage() ? cameraImageUri : new PhotoStorage(this).getFileUri(cameraImagePath);
							// Drops any earlier connection so that the new client's callbacks use
							// the scanner created just below.
							mediaScanner = null;
							mediaScannerClient = null;

							mediaScannerClient = new MediaScannerConnectionClient() {
								@Override
								public void onMediaScannerConnected() {
									// The scan can only start after the connection is made, and
									// the scanner disconnects itself once the scan reports
									// completion.
									mediaScanner.scanFile(cameraImagePath, null);
								}
								@Override
								public void onScanCompleted(String path, Uri uri) {
									mediaScanner.disconnect();
								}
							};
							mediaScanner = new MediaScannerConnection(this, mediaScannerClient);
							mediaScanner.connect();
							// The result is returned without waiting for the scan to finish.
							ThumbImageItem image = new ThumbImageItem(0, 0, null, cameraImagePath, uri.toString(), null, null);
							selectedPhotos.add(image);
							Intent intent = getIntent();
							intent.putExtra("selected_profile_photo", selectedPhotos);
							setResult(RESULT_OK, intent);
							finish();
						}
						catch (Exception e) {
							Logger.exception(PhotoboxProfileActivity.class.getSimpleName(), e);
						}
					}
				}
			}
			else if(resultCode == RESULT_CANCELED){
				// A cancelled capture on legacy storage deletes the pre-inserted MediaStore row,
				// so no empty entry is left behind.
				if (DataUtil.isLegacyStorage() && cameraImageUri != null) {
					try {
						context.getContentResolver().delete(cameraImageUri, null, null);
					}catch (Exception ex){
						Logger.exception(PhotoboxProfileActivity.class.getSimpleName(), ex);
					}
				}
			}
		}
	}

	/**
	 * Back in the grid returns to the folder list and rebuilds the title bar; back in the list
	 * asks before discarding the selection.
	 */
	@Override
	public void onBackPressed() {
		if (gridView.isShown()) {
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			RelativeLayout bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
			bottomBar.setVisibility(View.VISIBLE);
			setupTitleBar();
		} else {
			confirmDiscardSelection();
		}
	}

	/**
	 * readIntentExtras must run before setupTitleBar, which reads fromReply and selectedPhotos.
	 * findViews must run before showAlbumListView, which uses gridView and listView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.photobox_main);
		readIntentExtras();
		setupTitleBar();
		findViews();
		setupCameraButton();
		showAlbumListView();
	}

	/**
	 * Empties and releases the lists and adapters. A loader finishing after this finds allPhotos
	 * null, and the catch in onPostExecute only dismisses the dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
		if (allPhotos != null) {
			allPhotos.clear();
			allPhotos = null;
		}
		if (albumAdapter != null) {
			albumAdapter.clear();
			albumAdapter = null;
		}
		if (photoAdapter != null) {
			photoAdapter.clear();
			photoAdapter = null;
		}
	}

	/*==============================================================*/
	// Activity Callbacks
	/*==============================================================*/

	@Override
	protected void onPause() {
		// refreshAlbumAdapter(true) does nothing here. Unregistering pairs with the registration
		// in onResume, and any exception from it is ignored.
		super.onPause();
		refreshAlbumAdapter(true);
		if (mediaReceiver != null) {
			try {
				unregisterReceiver(mediaReceiver);
				mediaReceiver = null;
			}catch (Exception e){}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the folder list with whatever data the adapter already holds.
		refreshAlbumAdapter(false);

		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		
		// Media broadcasts carry a file: data Uri, and a filter with no data scheme would not
		// match them.
		filter.addDataScheme("file");
		
		mediaReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Logger.e(getClass().getSimpleName(), "onReceive action : " + action);

				// Each media broadcast closes any open progress dialog and restarts the loader.
				dismissProgressDialog();

				startDataLoader();
			}
		};
		registerReceiver(mediaReceiver, filter);

		Logger.d(PhotoboxProfileActivity.class.getSimpleName(), "on Resume() MediaReceiver.isMediaScan : " + GalleryMediaReceiver.mediaReady);
		if (GalleryMediaReceiver.mediaReady) {
			startDataLoader();
		}
	}

	/*==============================================================*/
	// UI Helpers
	/*==============================================================*/

	/**
	 * Function name    : showAlbums / 앨범폴더정보 화면에 표시하기
	 */
	public void showAlbums() {
		// The adapter is built from loadAlbums only once; later loads only notify the existing
		// adapter.
		if (albumAdapter == null) {
			albumAdapter = new PhotoboxProfileFolderAdapter(this, loadAlbums());
			listView.setAdapter(albumAdapter);
		}
		else {
			albumAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks each photo in the current folder whose getOriginalUrl() equals that of a selected
	 * photo. It compares every selected photo with every folder photo, and a null selection list
	 * is replaced by an empty one.
	 */
	public void markSelectedPhotos() {
		if (selectedPhotos == null) {
			selectedPhotos = new ArrayList<ThumbImageItem>();
			return;
		}
		ThumbImageItem selectedPhoto;
		ThumbImageItem photo;
		int selectedSize = selectedPhotos.size();
		int filteredSize;
		for (int i = 0; i < selectedSize; i++) {
			selectedPhoto = selectedPhotos.get(i);
			filteredSize = filteredPhotos.size();
			for (int j = 0; j < filteredSize; j++) {
				photo = filteredPhotos.get(j);
				if (selectedPhoto.getOriginalUrl().equals(photo.getOriginalUrl())) {
					photo.setSelected(true);
				}
			}
		}
	}

	/**
	 * Only the positive button cancels the result and closes the activity; returning false leaves
	 * the dialog's own dismissal unchanged.
	 */
	public void confirmDiscardSelection() {
		MessageAlertDialog cancelAlert = new MessageAlertDialog(this);
		cancelAlert.setTitleRes(R.string.alert);
		cancelAlert.setMessageRes(R.string.photobox_cancel_select);
		cancelAlert.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
		cancelAlert.setButtonTextRes(DialogInterface.BUTTON_NEGATIVE, R.string.cancel);
		cancelAlert.setButtonListener(new ButtonClickListener() {
			@Override
			public boolean onButtonClick(int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					setResult(RESULT_CANCELED);
					finish();
				}
				return false;
			}
		});
		cancelAlert.show();
	}

	public void showAlbumListView() {
		gridView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		RelativeLayout bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		bottomBar.setVisibility(View.VISIBLE);
	}

	public void showProgressDialog() {
		// Passes this activity as the cancel listener, which is why onCancel exists.
		progressDialog = PannProgressDialog.createAndShow(this, null, true, this);
	}

	@SuppressWarnings("deprecation")
	public void showPhotoGrid() {
		markSelectedPhotos();

		titleBar.setTitle(bucketName);
		titleBar.setTitleInfo(String.format(getResources().getString(R.string.photobox_select_format_add_one), "", selectedPhotos == null? 0 : selectedPhotos.size()));

		gridView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		RelativeLayout bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		bottomBar.setVisibility(View.GONE);
		
		if (photoAdapter == null) {
			photoAdapter = new PhotoboxPhotoAdapter(this, filteredPhotos, selectedPhotos, fromReply);
			gridView.setAdapter(photoAdapter);
		}
		else {
			photoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only a resume with an existing adapter triggers a redraw.
	 */
	private void refreshAlbumAdapter(boolean isPause) {
		if (!isPause && albumAdapter != null) {
			albumAdapter.notifyDataSetChanged();
		}
	}

	/*==============================================================*/
	// Loaders
	/*==============================================================*/

	private class DataLoaderTask extends CoroutinesAsyncTask<Void, Void, ArrayList<ThumbImageItem>> {
		/**
		 * Runs on a CoroutinesAsyncTask; onPreExecute shows the progress dialog, and both
		 * onCancelled and onPostExecute dismiss it.
		 */
		public DataLoaderTask() {
			super("DataLoaderTask");
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dismissProgressDialog();
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected ArrayList<ThumbImageItem> doInBackground(Void... params) {
			try {
				// Any exception becomes a null result, which onPostExecute treats as leaving
				// allPhotos unchanged.
				return queryAllPictures(context);
			} catch (Exception e) {
				Logger.exception(DataLoaderTask.class.getSimpleName(), e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<ThumbImageItem> items) {
			super.onPostExecute(items);
			try {
				dismissProgressDialog();

				// Clearing the reference means the next startDataLoader has no finished task to
				// cancel.
				dataLoaderTask = null;

				if (items != null) {
					allPhotos.clear();
					allPhotos = items;
					showAlbums();
				}
			} catch (Exception e) {
				Logger.exception(DataLoaderTask.class.getSimpleName(), e);
				dismissProgressDialog();
			}
		}
	}

	/**
	 * Reads each matching MediaStore row into a ThumbImageItem with a content Uri built from the
	 * row id. Rows with a null or zero size are skipped. A size string that doesn't parse as an
	 * int throws, and DataLoaderTask catches that.
	 */
	public ArrayList<ThumbImageItem> queryAllPictures(Context context) {
		Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
		ArrayList<ThumbImageItem> items = new ArrayList<ThumbImageItem>();
		String[] projection = { Images.ImageColumns._ID, Images.Media.BUCKET_ID, Images.Media.BUCKET_DISPLAY_NAME, Images.ImageColumns.DATE_TAKEN,Images.ImageColumns.DATE_MODIFIED, Images.Media.ORIENTATION, Images.Media.LONGITUDE, Images.Media.LATITUDE, Images.Media.SIZE };
		Cursor cursor = context.getContentResolver().query(uri, projection, selectionClause, imageMimeTypes, null);
		if (cursor != null) {
			try {
			// The loop visits getCount() rows starting from the first, moving forward after each
			// row, whether or not the row was kept.
			cursor.moveToFirst();
			
			int idColumn = cursor.getColumnIndex(Images.Media._ID);
			int bucketColumn = cursor.getColumnIndex(Images.Media.BUCKET_ID);
			int bucketNameCloumn = cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME);
			int datetakenColumn = cursor.getColumnIndex(Images.Media.DATE_TAKEN);
			int dateModifiedCloumn = cursor.getColumnIndex(Images.Media.DATE_MODIFIED);
			int orientationColumn = cursor.getColumnIndex(Images.Media.ORIENTATION);
			int sizeColumn = cursor.getColumnIndex(Images.Media.SIZE);

			int totalCount = cursor.getCount();
			
			for (int i = 0; i < totalCount; i++) {
				long photoId = cursor.getLong(idColumn);
				Uri snapUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, Long.toString(photoId));
				int b = cursor.getInt(bucketColumn);
				String bName = cursor.getString(bucketNameCloumn);
				// Folders with no display name are shown under the name "0".
				if(DataUtil.isEmpty(bName)) bName = "0";
				long datetaken = cursor.getLong(datetakenColumn);
				long dateModified = cursor.getLong(dateModifiedCloumn);
				int orientation = cursor.getInt(orientationColumn);
				String size = cursor.getString(sizeColumn);

				if(snapUri != null && size != null && Integer.parseInt(size) > 0) {
					// fall back to the modification time (seconds) and scale oversized values down to milliseconds
					if (datetaken <= 0) datetaken = dateModified * 1000;
					// For example, datetaken 0 with dateModified 1,500,000,000 becomes
					// 1,500,000,000,000, and 2,000,000,000,000,000 becomes 2,000,000,000,000.
					if (datetaken > 1000000000000000l) datetaken = datetaken/1000;
					
					ThumbImageItem image = new ThumbImageItem(photoId, b, bName, snapUri.toString(), datetaken, orientation, size);

					items.add(image);
				}

				cursor.moveToNext();
			}
			Logger.d(PhotoboxProfileActivity.class.getSimpleName(), "queryAllPictureData totalItems.size() : "+ items.size());
			} finally {
				cursor.close();
			}
		}

		return items;
	}

	/*==============================================================*/
	// Click Listeners
	/*==============================================================*/

	public void onBucketSelected(String bucketName, int bucketId) {
		// Reached from a folder row tap and only forwards to filterByBucket.
		filterByBucket(bucketName, bucketId);
	}

	/**
	 * Keeps, in allPhotos order, the photos whose getOrientation() equals bucketId (the same key
	 * loadAlbums grouped by), stores the folder name for the title, and shows the grid.
	 */
	public void filterByBucket(String bucketName, int bucketId) {
		filteredPhotos.clear();
		ThumbImageItem photo;
		int size = allPhotos.size();
		for (int i = 0; i < size; i++) {
			photo = allPhotos.get(i);
			if (photo != null && photo.getOrientation() == bucketId) {
				filteredPhotos.add(photo);
			}
		}
		this.bucketName = bucketName;
		showPhotoGrid();
	}

	/**
	 * Flips the tapped photo's flag and check mark first, then reconciles selectedPhotos by
	 * getOriginalUrl(). In reply mode, the tap instead returns the photo at once.
	 */
	public void togglePhotoSelection(ImageView checkImageView, ThumbImageItem photo) {
		boolean selected = false;
		int selectedSize = selectedPhotos.size();
		photo.setSelected(!photo.isSelected());
		selected = photo.isSelected();
		checkImageView.setVisibility(selected ? View.VISIBLE : View.GONE);
		if (!fromReply) {
			boolean isContain = false;
			int tempIndex = 0;
			for (int i = 0; i < selectedSize; i++) {
				if (selectedPhotos.get(i).getOriginalUrl().equals(photo.getOriginalUrl())) {
					isContain = true;
					tempIndex = i;
					break;
				}
			}

			// With one photo already chosen, tapping a different one turns selected true with
			// isContain false and selectedSize 1, so the alert shows and the flag and check mark
			// are reset.
			if (selected && !isContain) {
				if (selectedSize < 1) {
					selectedPhotos.add(photo);
				}
				else {
					MessageAlertDialog photoboxMaxAlert = new MessageAlertDialog(this);
					photoboxMaxAlert.setTitleRes(R.string.alert);
					photoboxMaxAlert.setMessageRes(R.string.photobox_profile_photo_attach_max_alert);
					photoboxMaxAlert.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
					photoboxMaxAlert.show();
					photo.setSelected(false);
					checkImageView.setVisibility(View.GONE);
				}
			}
			else if (!selected && isContain) {
				selectedPhotos.remove(tempIndex);
			}
			photoAdapter.notifyDataSetChanged();
			titleBar.setTitle(bucketName);
			titleBar.setTitleInfo(String.format(getResources().getString(R.string.photobox_select_format_add_one), "", selectedPhotos == null? 0 : selectedPhotos.size()));
		}
		else{
			selectedPhotos.add(photo);
			Intent intent = getIntent();
			intent.putExtra("selected_profile_photo", selectedPhotos);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onButtonClick(int status) {
		switch (status) {
			case 4: {
				if (gridView.isShown()) {
					gridView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					RelativeLayout bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
					bottomBar.setVisibility(View.VISIBLE);
					setupTitleBar();
				}
				else {
					confirmDiscardSelection();
				}
				break;
			}
			case 6: {
				if (selectedPhotos == null || selectedPhotos.size() == 0) {
					Toast.makeText(this, R.string.photobox_no_select, Toast.LENGTH_SHORT).show();
				}
				else {
					Intent intent = getIntent();
					// The confirm button returns the list under the same key as the camera path.
					intent.putExtra("selected_profile_photo", selectedPhotos);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
		}
	}

	/**
	 * Intentionally empty: cancelling the progress dialog leaves the loader running, and its
	 * onPostExecute still updates the list.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {}
}
