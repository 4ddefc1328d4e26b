/*
 * Lists the device's gallery images grouped into folders, lets the user open a folder as a photo
 * grid or take a new camera photo, and returns the chosen photos to the caller in the
 * "selected_photo_list" extra of the launching intent. A DataLoaderTask queries MediaStore off the
 * UI thread when onResume sees GalleryMediaReceiver.mediaReady set or when a media broadcast
 * arrives. Its result replaces allItems, buildBuckets groups that list into itemsByBucketId and
 * bucketNamesById, and the folder adapter gets one Bucket per group. Opening a folder filters
 * allItems into bucketItems, a list the grid adapter shares in place along with selectedItems.
 * Outside reply mode, a new photo can be added only while the selection is empty; in reply mode,
 * tapping a photo adds it and finishes at once.
 */
package com.drabenia.pann.editor.photobox.view;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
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
import android.provider.MediaStore.Images.Media;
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

public class PhotoboxIssueTalkActivity extends AppCompatActivity implements ActionBar2.OnButtonClickListener, DialogInterface.OnCancelListener {

	public final static int REQUEST_IMAGE_CAPTURE = 1;

	public final static int REQUEST_PICK_IMAGE = 1;

	public static final int THUMBNAIL_SIZE_DP = 80;

	/**
	 * Set in onCreate and nulled in onDestroy; the click handlers and the loader's background
	 * query read it, so they depend on the activity being alive.
	 */
	private Context context = null;
	private ActionBar2 titleBar = null;
	private Dialog progressDialog = null;
	/**
	 * Exists only between onResume, which registers a new receiver, and onPause, which unregisters
	 * it and clears this field.
	 */
	private BroadcastReceiver mediaScanReceiver = null;

	/**
	 * The running loader, or null when idle; onPostExecute clears it, and startDataLoader cancels
	 * any task still held here before starting another.
	 */
	private DataLoaderTask dataLoaderTask = null;
	private ListView listView = null;
	private PhotoboxIssueTalkFolderAdapter bucketAdapter = null;
	/**
	 * Every image from the last successful query. It becomes null only in onDestroy, and
	 * buildBuckets returns null in that case.
	 */
	private ArrayList<ThumbImageItem> allItems = new ArrayList<ThumbImageItem>();
	private HashMap<Integer, ArrayList<ThumbImageItem>> itemsByBucketId = new HashMap<Integer, ArrayList<ThumbImageItem>>();
	/**
	 * Insertion order is the folder display order, because buildBuckets fills this map from an
	 * already sorted entry list.
	 */
	private LinkedHashMap<Integer, String> bucketNamesById = new LinkedHashMap<Integer, String>();

	private GridView gridView = null;
	private PhotoboxPhotoAdapter imageGridAdapter = null;
	/**
	 * The same list object is handed to the grid adapter, so selectBucket refills it in place
	 * instead of assigning a new list.
	 */
	private ArrayList<ThumbImageItem> bucketItems = new ArrayList<ThumbImageItem>();

	/**
	 * Starts as the caller's list (or an empty one) and is sent back unchanged in type as the
	 * result extra; the grid adapter also holds this reference.
	 */
	private ArrayList<ThumbImageItem> selectedItems = null;
	private String bucketName = null;

	private String cameraImagePath = null;
	private Uri cameraImageUri = null;

	/**
	 * Read from the "from_reply" extra; it changes the toolbar buttons and makes a single tap in
	 * the grid return immediately.
	 */
	private boolean fromReply = false;

	private MediaScannerConnection mediaScanner = null;
	private MediaScannerConnection.MediaScannerConnectionClient mediaScannerClient = null;

	/**
	 * The three placeholders are bound, in order, to the three MIME types in mimeTypeArgs, so only
	 * JPEG, PNG and GIF rows are queried.
	 */
	private final String mimeTypeSelection = "(" + Media.MIME_TYPE + " in (?, ?, ?))";
	private final String[] mimeTypeArgs = { "image/jpeg", "image/png", "image/gif" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.photobox_main);

		// Must run before setupToolbar, which reads fromReply and selectedItems to choose buttons
		// and the count text.
		readIntentExtras();
		setupToolbar();
		// The views have to be looked up before showBucketListView toggles their visibility.
		initViews();
		setupCameraButton();

		showBucketListView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;

		if (allItems != null) {
			allItems.clear();
			allItems = null;
		}
		if (bucketAdapter != null) {
			bucketAdapter.clear();
			bucketAdapter = null;
		}
		if (imageGridAdapter != null) {
			imageGridAdapter.clear();
			imageGridAdapter = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregistering here pairs with the registration in every onResume, so one receiver is
		// live at a time while the screen is shown.
		if (mediaScanReceiver != null) {
			try {
				unregisterReceiver(mediaScanReceiver);
				mediaScanReceiver = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addDataScheme("file");

		// Any of the four media actions dismisses the current dialog and restarts the load, so
		// mounting, ejecting or a finished scan refreshes the folders.
		mediaScanReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				Logger.error(getClass().getSimpleName(), "onReceive action : " + action);
				dismissProgressDialog();
				startDataLoader();
			}
		};
		registerReceiver(mediaScanReceiver, filter);

		Logger.debug(PhotoboxIssueTalkActivity.class.getSimpleName(), "on Resume() MediaReceiver.isMediaScan : " + GalleryMediaReceiver.mediaReady);
		// readIntentExtras sets this flag before the first onResume, which makes the first resume
		// load the gallery; startDataLoader clears it, so later resumes reload only if it is set
		// again.
		if (GalleryMediaReceiver.mediaReady) {
			startDataLoader();
		}
	}

	private void startDataLoader() {
		// Only one loader runs at a time; the older one is cancelled first, and its onCancelled
		// dismisses the progress dialog.
		if (dataLoaderTask != null) {
			dataLoaderTask.cancel();
			dataLoaderTask = null;
		}

		dataLoaderTask = new DataLoaderTask();
		dataLoaderTask.execute(new Void[] {});
		GalleryMediaReceiver.mediaReady = false;
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void readIntentExtras() {
		// Setting the flag here lets the first onResume start a load without waiting for a media
		// broadcast.
		GalleryMediaReceiver.mediaReady = true;

		Intent intent = getIntent();
		fromReply = intent.getBooleanExtra("from_reply", false);
		// A missing extra is replaced by an empty list below, so later code can call size() and
		// add() on selectedItems.
		selectedItems = intent.getParcelableArrayListExtra("selected_photo_list");
		if (selectedItems == null) {
			selectedItems = new ArrayList<ThumbImageItem>();
		}
	}

	public void setupCameraButton() {
		ImageView btnCamera = (ImageView) findViewById(R.id.btn_camera);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatClick.sendPageStat(context, "ANN119");
				// One photo is the limit here: with one already selected, only an alert is shown
				// and the camera is not opened.
				if (selectedItems != null && selectedItems.size() == 1) {
					MessageAlertDialog alert = new MessageAlertDialog(context);
					alert.setTitleRes(R.string.alert);
					alert.setMessageRes(R.string.photobox_photo_attach_issuetalk_max_alert);
					alert.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
					alert.show();
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (PermissionUtils.hasPermissions(PhotoboxIssueTalkActivity.this, PannMainActivity.cameraPermissions)) {
							launchCamera();
						} else {
							// The toast text depends on whether the system wants a rationale;
							// either way the permission request follows, and the user taps the
							// camera button again once it is granted.
							if (PhotoboxIssueTalkActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
								Toast.makeText(PhotoboxIssueTalkActivity.this,
									R.string.permission_camera_rationale,
									Toast.LENGTH_SHORT).show();
							}
							else {
								Toast.makeText(PhotoboxIssueTalkActivity.this,
									R.string.permission_need_permission,
									Toast.LENGTH_SHORT).show();
							}

							PhotoboxIssueTalkActivity.this.requestPermissions(PannMainActivity.cameraPermissions, 3);
						}
					} else {
						launchCamera();
					}
				}
			}
		});
	}

	public void initViews() {
		// album list
		listView = (ListView) findViewById(R.id.listview);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// photo list
		gridView = (GridView) findViewById(R.id.gridview);
	}

	/**
	 * Under legacy storage the MediaStore Uri is kept in the field, and otherwise the file path is
	 * kept, because onActivityResult reads those fields to build the result item or to delete the
	 * row.
	 */
	public void launchCamera() {
		PhotoStorage photoStorage = new PhotoStorage(this);
		// This local shadows the field, so the field is assigned only in the legacy branch.
		Uri cameraImageUri;
		if(DataUtil.isLegacyStorage()) {
			cameraImageUri = photoStorage.insertPictureToMediaStore();
			this.cameraImageUri = cameraImageUri;
		}
		else {
			cameraImagePath = photoStorage.createPictureFilePath();
			cameraImageUri = photoStorage.getFileUri(cameraImagePath);
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
	}

	/**
	 * Walks bucketNamesById in its insertion order, so the folder list keeps the order
	 * buildBuckets produced. Each list in itemsByBucketId is created with one item, so get(0) has
	 * an element to return, and that first item of the sorted list becomes the folder's thumbnail.
	 */
	public ArrayList<Bucket> buildBucketItems() {
		ArrayList<Bucket> items = new ArrayList<Bucket>();

		for (int bucketId : bucketNamesById.keySet()) {
			Bucket bi = new Bucket();

			String bucketName = bucketNamesById.get(bucketId);

			ArrayList<ThumbImageItem> itemList = itemsByBucketId.get(bucketId);
			ThumbImageItem thumbnail = itemList.get(0);
			int count = itemList.size();

			bi.bucketId = bucketId;
			bi.bucketName = bucketName;
			bi.thumbnail = thumbnail;
			bi.count = count;

			items.add(bi);
		}

		return items;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_IMAGE_CAPTURE) {
			if(resultCode == RESULT_OK) {
				// Under legacy storage the captured photo already has a MediaStore row, so its
				// real file path and the content Uri go straight into the result.
				if(DataUtil.isLegacyStorage()) {
					if (DataUtil.isNotEmpty(cameraImageUri)) {
						ThumbImageItem item = new ThumbImageItem(0, 0, null, DataUtil.getRealPathFromUri(this, cameraImageUri), cameraImageUri.toString(), null, null);
						selectedItems.add(item);
						Intent intent = getIntent();
						intent.putExtra("selected_photo_list", selectedItems);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				else {
					if (DataUtil.isNotEmpty(this.cameraImagePath)) {
						try {
							Uri uri = DataUtil.isLegacyStorage() ? this.cameraImageUri : new PhotoStorage(this).getFileUri(cameraImagePath);
							// The scanner client reads the mediaScanner field through the
							// enclosing activity, so this field has to be assigned before connect
							// is called.
							mediaScanner = null;
							mediaScannerClient = null;
							// The connection is asynchronous: connecting triggers scanFile for the
							// new path, and a completed scan disconnects, which makes the picture
							// visible to MediaStore queries.
							mediaScannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
								@Override
								public void onScanCompleted(String path, Uri uri) {
									mediaScanner.disconnect();
								}

								@Override
								public void onMediaScannerConnected() {
									mediaScanner.scanFile(cameraImagePath, null);
								}

							};

							mediaScanner = new MediaScannerConnection(this, mediaScannerClient);
							mediaScanner.connect();

							// The item is added and the activity finishes without waiting for the
							// scan, using the file path and Uri that are already known.
							ThumbImageItem item = new ThumbImageItem(0, 0, null, this.cameraImagePath, uri.toString(), null, null);
							selectedItems.add(item);
							Intent intent = getIntent();
							intent.putExtra("selected_photo_list", selectedItems);
							setResult(RESULT_OK, intent);
							finish();

						} catch (Exception e) {
							Logger.error(PhotoboxIssueTalkActivity.class.getSimpleName(), e);
						}
					}
				}
			}
			else if (resultCode == RESULT_CANCELED) {
				// A cancelled capture under legacy storage deletes the MediaStore row that
				// launchCamera inserted, so no empty entry stays behind.
				if(DataUtil.isLegacyStorage()) {
					if(cameraImageUri != null) {
						try {
							context.getContentResolver().delete(cameraImageUri, null, null);
						} catch (Exception e) {
							Logger.error(PhotoboxIssueTalkActivity.class.getSimpleName(), e);
						}
					}
				}
			}
		}
	}

	public void showBucketList() {
		// buildBuckets runs on every call, so each load replaces the folder list with a fresh
		// adapter.
		bucketAdapter = new PhotoboxIssueTalkFolderAdapter(this, buildBuckets());
		listView.setAdapter(bucketAdapter);
	}

	/**
	 * Marks each bucket item whose original URL equals a selected item's URL; it only sets flags
	 * to true and never clears one. It compares every selected item with every bucket item, so the
	 * cost is the product of the two list sizes.
	 */
	public void markSelectedItems() {
		if (selectedItems == null) {
			selectedItems = new ArrayList<ThumbImageItem>();
		} else {
			int selectedLength = selectedItems.size();
			for (int i = 0; i < selectedLength; i++) {
				ThumbImageItem tumb = selectedItems.get(i);
				int bucketItemLength = bucketItems.size();
				for (int j = 0; j < bucketItemLength; j++) {
					ThumbImageItem tb = bucketItems.get(j);
					if (tumb.getOriginalUrl().equals(tb.getOriginalUrl())) {
						tb.setSelected(true);
					}
				}
			}
		}
	}

	public void confirmCancel() {
		MessageAlertDialog dlog = new MessageAlertDialog(this);
		dlog.setTitleRes(R.string.alert);
		dlog.setMessageRes(R.string.photobox_cancel_select);
		dlog.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
		dlog.setButtonTextRes(DialogInterface.BUTTON_NEGATIVE, R.string.cancel);
		dlog.setButtonListener(new BaseAlertDialog.ButtonClickListener() {
			@Override
			public boolean onButtonClick(int buttonId) {
				// Only the positive button ends the picker with RESULT_CANCELED; the negative
				// button leaves the user on the folder list.
				if (buttonId == DialogInterface.BUTTON_POSITIVE) {
					setResult(RESULT_CANCELED);
					finish();
				}
				return false;
			}
		});
		dlog.show();
	}

	/**
	 * Also called from onBackPressed to replace the folder name shown in the grid with the main
	 * title and the current selection count.
	 */
	public void setupToolbar() {
		titleBar = new ActionBar2(context);
		titleBar.setLeftButton(1);
		if (fromReply) {
			titleBar.setRightButton(1);
			titleBar.setTitle(R.string.photobox_title);
		} else {
			titleBar.setRightButton(2);
			titleBar.setTitle(getResources().getString(R.string.photobox_title));
			// The count comes from selectedItems at call time; with one photo passed in by the
			// caller, the info shows 1 before any tap.
			titleBar.setTitleInfo(String.format(getResources().getString(R.string.photobox_select_format_add_one), "", selectedItems == null ? 0 : selectedItems.size()));
		}
		titleBar.setOnButtonClicklistener(this);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(titleBar);

		((Toolbar)titleBar.getParent()).setContentInsetsAbsolute( 0,0);
	}

	/**
	 * The bottom bar, which holds the camera button, is visible only with the folder list;
	 * showImageGrid hides it again.
	 */
	public void showBucketListView() {
		gridView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.bottom_bar)).setVisibility(View.VISIBLE);
	}

	public void showProgressDialog() {
		progressDialog = PannProgressDialog.createAndShow(this, null, true, this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	public void showImageGrid() {
		// Must run before the adapter is created or refreshed, so that photos selected earlier
		// appear checked in the newly chosen folder.
		markSelectedItems();

		titleBar.setTitle(bucketName);
		titleBar.setTitleInfo(String.format(getResources().getString(R.string.photobox_select_format_add_one), "", selectedItems == null ? 0 : selectedItems.size()));

		gridView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		((RelativeLayout) findViewById(R.id.bottom_bar)).setVisibility(View.GONE);

		// The adapter is built once; later folders reuse it because bucketItems and selectedItems
		// are changed in place, so notifying it is enough.
		if (imageGridAdapter == null) {
			imageGridAdapter = new PhotoboxPhotoAdapter(this, bucketItems, selectedItems, fromReply);
			gridView.setAdapter(imageGridAdapter);
		} else {
			imageGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A row of the folder list, filled by buildBucketItems: display name, first photo as
	 * thumbnail, photo count and the grouping key.
	 */
	public class Bucket {
		String bucketName;
		ThumbImageItem thumbnail;
		int count;
		int bucketId;
	}

	public void onBucketSelected(String name, int id) {
		selectBucket(name, id);
	}

	/**
	 * Filters allItems with the same getOrientation key that buildBuckets used for grouping, so
	 * the grid holds the folder's photos in allItems' sorted order. Null entries are skipped.
	 */
	public void selectBucket(String name, int id) {
		bucketItems.clear();

		int length = allItems.size();
		for (int i = 0; i < length; i++) {
			ThumbImageItem item = allItems.get(i);
			if (item != null && item.getOrientation() == id) {
				bucketItems.add(item);
			}
		}

		bucketName = name;
		showImageGrid();
	}

	public void toggleItemSelection(ImageView checkMark, ThumbImageItem item) {
		// The size is read before any change, so the limit check below uses the count from before
		// this tap.
		int isize = selectedItems.size();

		item.setSelected(!item.isSelected());

		// show check mark
		checkMark.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

		if (!fromReply) {
			String originUrl = null;
			boolean isexist = false;
			int existIndex = 0;

			// Finds the tapped photo in the selection by original URL, since the grid item and the
			// selected item may be different objects.
			for (int i = 0; i < isize; i++) {
				originUrl = selectedItems.get(i).getOriginalUrl();
				if (originUrl.equals(item.getOriginalUrl())) {
					isexist = true;
					existIndex = i;
					break;
				}
			}

			// Example: with photo A selected, tapping B gives isize 1 and B not found, so the
			// alert is shown and B is unchecked again. Tapping A instead unselects it, finds it at
			// index 0 and removes it, which leaves the count at 0.
			if (item.isSelected() && !isexist) {
				if (isize < 1) {
					selectedItems.add(item);
				} else {
					MessageAlertDialog alert = new MessageAlertDialog(this);
					alert.setTitleRes(R.string.alert);
					alert.setMessageRes(R.string.photobox_photo_attach_issuetalk_max_alert);
					alert.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
					alert.show();
					item.setSelected(false);
					checkMark.setVisibility(View.GONE); // hide check mark
				}
			} else if (!item.isSelected() && isexist) {
				selectedItems.remove(existIndex);
			}

			imageGridAdapter.notifyDataSetChanged();
			titleBar.setTitle(bucketName);
			titleBar.setTitleInfo(String.format(getResources().getString(R.string.photobox_select_format_add_one), "", selectedItems == null ? 0 : selectedItems.size()));
		} else {
			selectedItems.add(item);
			Intent intent = getIntent();
			intent.putExtra("selected_photo_list", selectedItems);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private ArrayList<Bucket> buildBuckets() {
		// allItems is null only after onDestroy; showBucketList then gives the adapter a null
		// list.
		if (allItems == null) {
			return null;
		}

		// Both maps are rebuilt from scratch on every call, so folders that are gone since the
		// last load disappear.
		itemsByBucketId.clear();
		bucketNamesById.clear();
		TreeMap<Integer, String> names = new TreeMap<Integer, String>();

		// The sort uses ThumbImageItem's own ordering, which decides both the photo order inside
		// each folder and which photo becomes the thumbnail.
		Collections.sort(allItems);
		for (ThumbImageItem item : allItems) {
			if (itemsByBucketId.containsKey(item.getOrientation())) {
				// existing bucket
				itemsByBucketId.get(item.getOrientation()).add(item);
			} else {
				// new bucket
				ArrayList<ThumbImageItem> itemsInBucket = new ArrayList<ThumbImageItem>();
				itemsInBucket.add(item);
				itemsByBucketId.put(item.getOrientation(), itemsInBucket);

				// A folder's name is taken from the first item seen for that key, after sorting.
				names.put(item.getOrientation(), item.getCaption());
			}
		}

		// The TreeMap entries arrive in ascending key order. The comparator then orders them by
		// name ascending, and because Collections.sort is stable, equal names keep ascending key
		// order: keys 5 "Camera", 2 "Screenshots", 9 "Camera" become Camera(5), Camera(9),
		// Screenshots(2).
		List<Map.Entry<Integer, String>> list = new ArrayList<Map.Entry<Integer, String>>(names.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<Integer, String>>() {
			public int compare(Map.Entry<Integer, String> o1, Map.Entry<Integer, String> o2) {
				return o1.equals(o2.getValue()) ? o1.getKey().compareTo(o2.getKey()) : o2.getValue().compareTo(o1.getValue()) * -1;
			}
		});

		for (Map.Entry<Integer, String> e : list) {
			bucketNamesById.put(e.getKey(), e.getValue());
		}

		return buildBucketItems();
	}

	private class DataLoaderTask extends CoroutinesAsyncTask<Void, Void, ArrayList<ThumbImageItem>> {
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
				ArrayList<ThumbImageItem> thumbImageItems = queryAllImages(context);
				return thumbImageItems;
			} catch (Exception e) {
				Logger.error(DataLoaderTask.class.getSimpleName(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<ThumbImageItem> thumbImageItems) {
			super.onPostExecute(thumbImageItems);

			try {
				dismissProgressDialog();
				// Cleared so startDataLoader does not try to cancel a task that has already
				// finished.
				dataLoaderTask = null;

				// The old list is emptied before it is replaced. A null result, which means the
				// query failed, keeps the previous allItems.
				if (thumbImageItems != null) {
					if (allItems != null) {
						allItems.clear();
					}
					allItems = thumbImageItems;
				}
				if (allItems != null) {
					showBucketList();
				}
			} catch (Exception e) {
				Logger.error(DataLoaderTask.class.getSimpleName(), e);
				dismissProgressDialog();
			}
		}
	}

	/**
	 * Queries the three image types with no sort order, since buildBuckets sorts the result
	 * afterwards. It returns an empty list when the cursor is null or has no rows, and closes the
	 * cursor in finally.
	 */
	public ArrayList<ThumbImageItem> queryAllImages(Context ctx) {
		Uri thumbImageUri = Media.EXTERNAL_CONTENT_URI;
		ArrayList<ThumbImageItem> items = new ArrayList<ThumbImageItem>();
		final String[] columnsImageTable = { Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATE_TAKEN, Media.DATE_MODIFIED, Media.ORIENTATION, Media.LONGITUDE, Media.LATITUDE, Media.SIZE };
		Cursor cursor = ctx.getContentResolver().query(thumbImageUri, columnsImageTable, mimeTypeSelection, mimeTypeArgs, null);
		if (cursor != null) {
			try {
			int column_index_id = -1;
			int column_index_bucket_id = -1;
			int column_index_bucket_name = -1;
			int column_index_datetaken = -1;
			int column_index_datemodified = -1;
			int column_index_orientation = -1;
			int column_index_size = -1;

			// The loop below reads the current row and then advances, so it has to start at the
			// first row; with zero rows getCount is 0 and the loop does not run.
			cursor.moveToFirst();

			column_index_id = cursor.getColumnIndex(Media._ID);
			column_index_bucket_id = cursor.getColumnIndex(Media.BUCKET_ID);
			column_index_bucket_name = cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
			column_index_datetaken = cursor.getColumnIndex(Media.DATE_TAKEN);
			column_index_datemodified = cursor.getColumnIndex(Media.DATE_MODIFIED);
			column_index_orientation = cursor.getColumnIndex(Media.ORIENTATION);
			column_index_size = cursor.getColumnIndex(Media.SIZE);

			int dataCount = cursor.getCount();
			for (int i = 0; i < dataCount; i++) {
				long imageId = cursor.getLong(column_index_id);
				// Each item's URL is the image's content Uri, built by appending the row id to the
				// external images Uri.
				Uri bigThumbUrl = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, Long.toString(imageId));
				int bucketId = cursor.getInt(column_index_bucket_id);
				String bucketName = cursor.getString(column_index_bucket_name);
				// Images with no folder name are grouped under the name "0".
				if (DataUtil.isEmpty(bucketName)) {
					bucketName = "0";
				}

				long dateTaken = cursor.getLong(column_index_datetaken);
				long dateModified = cursor.getLong(column_index_datemodified);
				int orienation = cursor.getInt(column_index_orientation);
				String fileSize = cursor.getString(column_index_size);

				// Rows with a missing or non-positive size are skipped, and the cursor must still
				// advance before continue, or the next pass would read the same row.
				if (bigThumbUrl == null || fileSize == null || Integer.parseInt(fileSize) <= 0) {
					// skip this pic
					cursor.moveToNext();
					continue;
				}

				// DATE_MODIFIED is in seconds, so multiplying by 1000 gives milliseconds when no
				// taken date is stored.
				if (dateTaken <= 0) {
					dateTaken = dateModified * 1000;
				}
				if (dateTaken > 1000000000000000L) {
					// microseconds, not milliseconds
					dateTaken = dateTaken / 1000;
				}

				items.add(new ThumbImageItem(imageId, bucketId, bucketName, bigThumbUrl.toString(), dateTaken, orienation, fileSize));

				cursor.moveToNext();
			}
			Logger.debug(PhotoboxIssueTalkActivity.class.getSimpleName(), "queryAllPictureData totalItems.size() : " + items.size());
			} finally {
				cursor.close();
			}
		}
		return items;
	}

	@Override
	public void onBackPressed() {
		// From the grid, back returns to the folder list and restores the toolbar; from the folder
		// list, it asks before leaving.
		if (gridView.isShown()) {
			showBucketListView();
			setupToolbar();
		} else {
			confirmCancel();
		}
	}

	@Override
	public void onButtonClick(int buttonId) {
		// 4: back button, 6: right button
		if (buttonId == 4) {
			onBackPressed();
		} else if (buttonId == 6) {
			// An empty selection only shows a toast; otherwise the list is written to the
			// launching intent and returned with RESULT_OK.
			if (selectedItems == null || selectedItems.size() == 0) {
				Toast.makeText(this, R.string.photobox_no_select, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = getIntent();
				intent.putExtra("selected_photo_list", selectedItems);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
