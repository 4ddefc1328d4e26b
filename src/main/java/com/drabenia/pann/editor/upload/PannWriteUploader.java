/*
 * Posts an editor's write-up by uploading its images and then sending a request built from the
 * results. startUpload runs UploadWriteTask, whose background step calls uploadContents.
 * uploadContents sends each image through uploadPhoto, builds JSON arrays for the content blocks
 * and series links, and stores the request fields in params. On success onPostExecute calls
 * sendRequest, whose MashUpAsyncTask reports back through onResult. On failure the progress
 * notifier offers a retry and closeEditor clears the calling activity's submit guard, so params
 * must be filled before sendRequest runs.
 */
package com.drabenia.pann.editor.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;
import com.drabenia.pann.App;
import com.drabenia.pann.R;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.mashup.MashUpAsyncTask;
import com.drabenia.pann.common.mashup.MashUpHandler;
import com.drabenia.pann.common.mashup.MashUpResult;
import com.drabenia.pann.common.util.BitmapDecoder;
import com.drabenia.pann.common.util.FileUploader;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.view.UploadProgressDialog;
import com.drabenia.pann.editor.model.PannEditorInfo;
import com.drabenia.pann.editor.photobox.model.ThumbImageItem;
import com.drabenia.pann.editor.photobox.util.PhotoStorage;
import com.drabenia.pann.editor.series.model.MyTalk;
import com.drabenia.pann.editor.view.PannEditorActivity;
import com.drabenia.pann.editor.view.PannEditorFanTalkActivity;
import com.drabenia.pann.editor.view.PannEditorIssueTalkActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PannWriteUploader implements MashUpAsyncTask.MashUpCallback {
	private static final String TAG = "a";

	private final String uploadType = "2";
	private final int quality = 100;
	private final int maxSampleSize = 800;
	private final String gifExtension = ".gif";
	private Context context = null;
	private MashUpAsyncTask requestTask = null;
	private UploadNotifier progressHelper = null;
	private Intent startIntent = null;
	private Intent errorIntent = null;
	private PannEditorInfo editorInfo = null;
	/**
	 * totalCount and doneCount drive the progress notification; doneCount is never reset, so each
	 * instance is meant for one upload run.
	 */
	private int totalCount = 0;
	private int doneCount = 0;
	private int progressPercent = 0;

	/**
	 * When true, the request always targets the modify action; when false, a non-empty summary on
	 * the editor info still selects modify.
	 */
	private boolean modify = false;
	/**
	 * Holds the resized URL of the first attached file, filled only for channel "30101" and sent
	 * as "pfImage".
	 */
	private String pfImageUrl = null;
	/**
	 * Built by uploadContents and consumed by sendRequest, so it stays null until a background
	 * upload has succeeded.
	 */
	private HashMap<String, String> params = null;

	public PannWriteUploader(Context context, PannEditorInfo editorInfo, boolean modify) {
		this.context = context;
		this.editorInfo = editorInfo;
		this.modify = modify;
	}

	/**
	 * Calls the lock-reset method of whichever of the three editor activity types the context is;
	 * any other context is left untouched.
	 */
	private void closeEditor() {
		if (this.context instanceof PannEditorActivity) {
			PannEditorActivity editorActivity = (PannEditorActivity)this.context;
			editorActivity.resetSubmitLock();
		} else if (this.context instanceof PannEditorFanTalkActivity) {
			PannEditorFanTalkActivity editorActivity = (PannEditorFanTalkActivity)this.context;
			editorActivity.releaseSubmitLock();
		} else if (this.context instanceof PannEditorIssueTalkActivity) {
			PannEditorIssueTalkActivity editorActivity = (PannEditorIssueTalkActivity)this.context;
			editorActivity.resetUploadGuard();
		}
	}

	public void startUpload() {
		new UploadWriteTask(this.context).execute(new PannEditorInfo[]{ this.editorInfo });
	}

	/**
	 * Runs on the background thread and returns false after showing a retry notification on any
	 * failure, so the caller only has to choose between sending and closing. Text and image items
	 * become {type, detail} objects in upload order.
	 */
	private boolean uploadContents(PannEditorInfo editorInfo) {
		JSONArray contentsJArray = new JSONArray();
		JSONArray talkJArray = new JSONArray();

		ArrayList<UploadFileData> uploadItems = editorInfo.getUploadFiles();
		if (uploadItems == null) return false;
		// With zero items the loop body never runs, so the percentage division below is never
		// reached with a zero divisor.
		this.totalCount = uploadItems.size();

		this.progressHelper = new UploadNotifier(this.context);
		this.progressHelper.showUploading(this.context, this.startIntent, this.totalCount);

		JSONArray reomovedImagesJArray = new JSONArray();
		try {
			for (UploadFileData item : uploadItems) {
				// the percentage reflects the items finished before this one
				this.progressPercent = this.doneCount * 100 / this.totalCount;
				this.doneCount++;
				this.progressHelper.updateProgress(this.totalCount, this.doneCount, this.progressPercent);

				// Item types other than 0 and 1 fall through the switch and add nothing to the
				// content array.
				switch (item.getType()) {
					case 0: // text
						JSONObject textJObject = new JSONObject();
						textJObject.put("type", "text");
						textJObject.put("detail", item.getText());
						contentsJArray.put(textJObject);
						break;

					case 1: // image
						// The image's detail is the "es_image" value that parseUploadResult stored
						// as the resized URL.
						if (uploadPhoto(item.getThumbImageItem())) {
							JSONObject imageUrlJObject = new JSONObject();
							imageUrlJObject.put("type", "image");
							imageUrlJObject.put("detail", item.getThumbImageItem().getUploadData().getResizedUrl());
							contentsJArray.put(imageUrlJObject);
						} else {
							this.progressHelper.showEditorRetry(this.context, null, this.editorInfo, null, modify);
							return false;
						}
						break;
				}
			}

			// Only this channel uploads the first attached file, and only the first one, before
			// the series links are read.
			if (this.editorInfo.getChannelName().equals("30101")) {
				ArrayList<UploadFileData> attachedItems = editorInfo.getAttachFiles();
				if (attachedItems.size() > 0) {
					UploadFileData item = new UploadFileData();
					item = attachedItems.get(0);
					if (item != null) {
						if (uploadPhoto(item.getThumbImageItem()) == false) {
							this.progressHelper.showEditorRetry(this.context, null, this.editorInfo, null, modify);
							return false;
						} else {
							this.pfImageUrl = item.getThumbImageItem().getUploadData().getResizedUrl();
						}
					}
				}
			}

			// A null talk list leaves the series array empty, so "series" is sent as "[]".
			ArrayList<MyTalk> talkList = editorInfo.getTalkList();
			if (talkList != null) {
				for (MyTalk myTalk : talkList) {
					JSONObject talkJObject = new JSONObject();
					talkJObject.put("pannId", myTalk.getPannId());
					talkJObject.put("seriesId", myTalk.getSeriesId());
					talkJArray.put(talkJObject);
				}
			}
		} catch (OutOfMemoryError e) {
			Logger.error(TAG, e);
			System.gc();
			this.progressHelper.showEditorRetry(this.context, this.errorIntent, this.editorInfo, null, modify);
			return false;
		} catch (JSONException e) {
			Logger.error(TAG, e);
			this.progressHelper.showEditorRetry(this.context, this.errorIntent, this.editorInfo, null, modify);
			return false;
		} catch (Exception e) {
			Logger.error(TAG, e);
			this.progressHelper.showEditorRetry(this.context, this.errorIntent, this.editorInfo, null, modify);
			return false;
		}

		// Request fields are assembled only after every upload above has succeeded.
		this.params = new HashMap<String, String>();
		this.params.put("cateCd", this.editorInfo.getChannelName());
		this.params.put("channelNm", this.editorInfo.getContentTag());
		this.params.put("nickNm", this.editorInfo.getSubject());
		this.params.put("title", this.editorInfo.getWriterId());
		this.params.put("content", contentsJArray.toString());
		this.params.put("series", talkJArray.toString());
		this.params.put("uKey", App.getAppUniqKey(this.context));
		if (this.editorInfo.getChannelName().equals("30101")) {
			this.params.put("pfFid", this.editorInfo.getRegDate());
			this.params.put("pfRemoveFid", this.editorInfo.getModDate());
			this.params.put("pfImage", this.pfImageUrl);
			this.params.put("isNotice", this.editorInfo.getStatus());
		}

		// "dispReply" is sent for every channel except "30102".
		if (!this.editorInfo.getChannelName().equals("30102")) {
			this.params.put("dispReply", this.editorInfo.getShareMode());
		}

		if (DataUtil.isNotEmpty(this.editorInfo.getContentTitle())) {
			this.params.put("promoId", this.editorInfo.getContentTitle());
		}

		// The "url" entry holds the action string resource. The modify branch also sends the
		// summary as "pannId" and a JSON array of the resized URLs of the editor's thumb items as
		// "esRemovedImage".
		if (modify == true) {
			this.params.put("url", this.context.getString(R.string.MASHUP_MODIFY_ACTION));
			this.params.put("pannId", editorInfo.getSummary());
			ArrayList<ThumbImageItem> removedItems = editorInfo.getThumbItems();
			if (removedItems != null) {
				for (ThumbImageItem item : removedItems) {
					reomovedImagesJArray.put(item.getUploadData().getResizedUrl());
				}
				this.params.put("esRemovedImage", reomovedImagesJArray.toString());
			}
		} else {
			if (DataUtil.isNotEmpty(editorInfo.getSummary())) {
				this.params.put("url", this.context.getString(R.string.MASHUP_MODIFY_ACTION));
				this.params.put("pannId", editorInfo.getSummary());
				ArrayList<ThumbImageItem> removedItems = editorInfo.getThumbItems();
				if (removedItems != null) {
					for (ThumbImageItem item : removedItems) {
						reomovedImagesJArray.put(item.getUploadData().getResizedUrl());
					}
					this.params.put("esRemovedImage", reomovedImagesJArray.toString());
				}
			} else {
				this.params.put("url", this.context.getString(R.string.MASHUP_WRITE_ACTION));
			}
		}
		return true;
	}

	/**
	 * Skips any item whose upload data is already set, so a retried run does not send the same
	 * image twice. It returns false after showing a retry notification on failure.
	 */
	private boolean uploadPhoto(ThumbImageItem item) {
		File resizedFile = null;

		PhotoStorage photoStorage = new PhotoStorage(this.context);
		try {
			if (item.getUploadData() == null) {
				String originalUrl = item.getOriginalUrl();
				// GIFs are copied byte for byte so their frames survive; other images are decoded
				// and re-encoded below.
				if (DataUtil.isGifUrl(this.context, originalUrl)) {
					resizedFile = photoStorage.createCacheTempFile(System.currentTimeMillis() + gifExtension);
					if (resizedFile.exists()) {
						try (InputStream is = this.context.getContentResolver().openInputStream(Uri.parse(originalUrl));
								FileOutputStream os = new FileOutputStream(resizedFile)) {

							BufferedInputStream bis = new BufferedInputStream(is);
							BufferedOutputStream bos = new BufferedOutputStream(os);

							byte[] buffer = new byte[1024];
							int count;
							// The copy moves at most 1024 bytes per read until read returns -1 at
							// end of stream.
							while ((count = bis.read(buffer, 0, 1024)) != -1) {
								bos.write(buffer, 0, count);
							}

							bis.close();
							bos.flush();
							bos.close();
						}
					}
				} else {
					// The temp file is named after the current time in milliseconds and, unlike
					// the GIF branch, has no extension.
					resizedFile = photoStorage.createCacheTempFile(Long.toString(System.currentTimeMillis()));
					if (resizedFile.exists()) {
						// The decode is down-sampled with a limit of 800; a null bitmap is treated
						// as a memory failure.
						Bitmap resized = BitmapDecoder.decodeSampledBitmap(this.context, Uri.parse(originalUrl), item.getLegacyUrl(), this.maxSampleSize);
						if (resized == null) {
							Logger.debug(TAG, "uploadPhoto() OutOfMemoryError - decodeSampledBitmap()");
							System.gc();
							this.progressHelper.showEditorRetry(this.context, this.errorIntent, this.editorInfo, null, modify);
							return false;
						}
						try (FileOutputStream os = new FileOutputStream(resizedFile)) {
							// The bitmap is re-encoded as JPEG at quality 100, and the finally
							// block recycles it even when compression throws.
							resized.compress(Bitmap.CompressFormat.JPEG, quality, os);
							os.flush();
						} finally {
							resized.recycle();
						}
						System.gc();
					}
				}

				// A null result leaves the item's upload data unset.
				String result = FileUploader.uploadImage(this.context, resizedFile, totalCount, this.uploadType);
				if (result != null) {
					UploadingPhotoData uploadData = parseUploadResult(result, item);
					// The file size is read here, before the delete on the next line removes the
					// file.
					uploadData.setFileSize(resizedFile.length());
					item.setUploadData(uploadData);
					resizedFile.delete();
				}
			}
		} catch (OutOfMemoryError e) {
			Logger.error(TAG, e);
			System.gc();
			this.progressHelper.showEditorRetry(this.context, this.errorIntent, this.editorInfo, null, modify);
			return false;
		} catch (IOException e) {
			Logger.error(TAG, e);
			this.progressHelper.showEditorRetry(this.context, this.errorIntent, this.editorInfo, null, modify);
			return false;
		} catch (Exception e) {
			Logger.error(TAG, e);
			this.progressHelper.showEditorRetry(this.context, this.errorIntent, this.editorInfo, null, modify);
			return false;
		} finally {
			// The finally block removes the temp file on every path, including the early returns
			// above.
			if (resizedFile != null) resizedFile.delete();
		}
		return true;
	}

	/**
	 * opt lookups give an empty string or 0 for missing keys, so only malformed JSON makes this
	 * return null. The "fileinfo1" fields are read only when that nested object is present, while
	 * the top-level fields are always read.
	 */
	private UploadingPhotoData parseUploadResult(String fileInfo, ThumbImageItem itemInfo) {
		UploadingPhotoData uploadData = new UploadingPhotoData();

		try {
			JSONObject JObject = new JSONObject(fileInfo);
			JSONObject fileDataJObject = JObject.optJSONObject("fileinfo1");
			if (fileDataJObject != null) {
				uploadData.setPhotoKey(fileDataJObject.optString("filetype"));
				uploadData.setFilePath(fileDataJObject.optString("filename"));
				uploadData.setThumbnailUrl(fileDataJObject.optString("tempurl"));
				uploadData.setState(fileDataJObject.optInt("size"));
				uploadData.setOriginalUrl(fileDataJObject.optString("fileid"));
			}
			uploadData.setResizedUrl(JObject.optString("es_image"));
			uploadData.setTitle(JObject.optString("image_type"));
			uploadData.setMimeType(JObject.optString("ret_code"));
			uploadData.setFileName(JObject.optString("err_code"));
			return uploadData;
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
		return null;
	}

	@Override
	public void onResult(MashUpResult result) {
		// There are three outcomes: an accepted result with data, an accepted result without data,
		// and a rejected result. Only the first shows the finish notification, closes the editor
		// and opens the returned URL.
		if (MashUpHandler.checkResult(this.context, result)) {
			JSONObject JObject = result.getData();
			if (JObject != null) {
				String pannId = JObject.optString("pannId");
				String pannUrl = JObject.optString("pannUrl");
				String userMessage = JObject.optString("userMessage");

				Logger.debug(PannWriteUploader.class.getSimpleName(), "pann id : " + pannId);
				Logger.debug(PannWriteUploader.class.getSimpleName(), "pann Url : " + pannUrl);
				Logger.debug(PannWriteUploader.class.getSimpleName(), "user message : " + userMessage);

				if (progressHelper != null) {
					progressHelper.showFinish(this.context, pannUrl);
				}

				if (this.context instanceof PannEditorActivity) {
					PannEditorActivity editorActivity = (PannEditorActivity)this.context;
					editorActivity.finish();
				} else if (this.context instanceof PannEditorFanTalkActivity) {
					PannEditorFanTalkActivity editorActivity = (PannEditorFanTalkActivity)this.context;
					editorActivity.finish();
				} else if (this.context instanceof PannEditorIssueTalkActivity) {
					PannEditorIssueTalkActivity editorActivity = (PannEditorIssueTalkActivity)this.context;
					editorActivity.finish();
				}

				// FLAG_ACTIVITY_NEW_TASK lets the browser start from this context even after the
				// editor activity has been finished above.
				ActivityLauncher.openBrowser(this.context, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, pannUrl);
			} else {
				// progressHelper is used here without a null check; it is set whenever
				// uploadContents got past reading the upload list.
				progressHelper.showEditorRetry(context, null, editorInfo, null, modify);
				closeEditor();
			}
		} else {
			String userMessage = null;
			JSONObject jsonObject = result.getData();
			if (jsonObject != null) {
				userMessage = jsonObject.optString("userMessage");
			}
			if(userMessage != null){
				// The server text may hold a literal backslash followed by n; for example "a\nb"
				// typed as four characters becomes "a", a line break, then "b".
				if(userMessage.contains("\\n")) {
					userMessage = userMessage.replace("\\n", "\n");
				}
			}

			progressHelper.showEditorRetry(context, null, editorInfo, userMessage, modify);
			closeEditor();
		}
	}

	/**
	 * Each call creates a new MashUpAsyncTask with this object as the callback, so onResult runs
	 * once per request.
	 */
	public void sendRequest() {
		this.requestTask = new MashUpAsyncTask(this.context, this, false);
		this.requestTask.execute(new HashMap[]{ this.params });
	}

	/**
	 * It is an inner class so the background step can call the outer uploader's private methods
	 * and reach its shared fields.
	 */
	public class UploadWriteTask extends CoroutinesAsyncTask<PannEditorInfo, Void, Boolean> {
		private UploadProgressDialog loadingDialog = null;
		private Context context = null;
		private boolean succeeded = false;

		public UploadWriteTask(Context context) {
			super("UploadWriteTask");
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown on the UI thread before the background work starts and is
			// dismissed in onPostExecute.
			this.loadingDialog = UploadProgressDialog.createAndShow(this.context, false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(PannEditorInfo... editorInfo) {
			// Only the first element of the varargs is used; startUpload always passes exactly
			// one.
			this.succeeded = PannWriteUploader.this.uploadContents(editorInfo[0]);
			return succeeded;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			// The request is sent only when every upload succeeded; otherwise the editor's submit
			// guard is reset.
			if (success.booleanValue() == true) {
				PannWriteUploader.this.sendRequest();
			} else {
				PannWriteUploader.this.closeEditor();
			}

			if (this.loadingDialog != null) {
				// Any exception from checking or dismissing the dialog is logged instead of
				// propagated.
				try {
					if (this.loadingDialog.isShowing()) {
						this.loadingDialog.dismiss();
					}
				} catch (Exception e) {
					Logger.error(PannWriteUploader.TAG, e);
				}
			}
		}
	}
}
