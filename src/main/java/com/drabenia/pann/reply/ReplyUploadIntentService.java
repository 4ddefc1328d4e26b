/*
 * Uploads a reply that arrives as a PannReplyInfo under "reply_info", showing progress, success
 * and failure through UploadNotifier. uploadReply walks the reply's file list, keeping the text
 * entry and saving each image to a cache file. Each image is uploaded through FileUploader, and
 * the returned file id is recorded via parseUploadResult. The collected fields then go to the
 * reply API through MashUpAsyncTask, whose reply arrives later in onResult. onResult reads the
 * context and uploadCallback fields that onHandleIntent and uploadReply set earlier, and opens the
 * reply's page on success.
 */
package com.drabenia.pann.reply;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.drabenia.pann.App;
import com.drabenia.pann.R;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.mashup.MashUpAsyncTask;
import com.drabenia.pann.common.mashup.MashUpAsyncTask.MashUpCallback;
import com.drabenia.pann.common.mashup.MashUpHandler;
import com.drabenia.pann.common.mashup.MashUpResult;
import com.drabenia.pann.common.util.BitmapDecoder;
import com.drabenia.pann.common.util.DeviceUtil;
import com.drabenia.pann.common.util.FileUploader;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.editor.photobox.model.ThumbImageItem;
import com.drabenia.pann.editor.photobox.util.PhotoStorage;
import com.drabenia.pann.editor.upload.UploadFileData;
import com.drabenia.pann.editor.upload.UploadingPhotoData;
import com.drabenia.pann.editor.upload.UploadNotifier;
import com.drabenia.pann.reply.model.PannReplyInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyUploadIntentService extends IntentService implements MashUpCallback
{
	private static final String TAG = ReplyUploadIntentService.class.getSimpleName();

	/**
	 * Passed to FileUploader.uploadImage with every image.
	 */
	private final String replyType = "2";

	private final int jpegQuality = 100;
	private final int maxImageSize = 800;
	private final String gifExtension = ".gif";

	private Context context = null;
	private MashUpAsyncTask apiRequest = null;

	private UploadNotifier uploadCallback = null;
	private Intent progressIntent = null;
	private Intent failureIntent = null;

	private PannReplyInfo replyInfo = null;
	/**
	 * totalCount counts every entry of the file list, text entries included, so the progress
	 * covers them too.
	 */
	private int totalCount = 0;
	private int doneCount = 0;
	private int percent = 0;

	public ReplyUploadIntentService()
	{
		super(TAG);
	}

	/**
	 * Returns false when the list is null, when an image cannot be decoded or when an exception
	 * occurs. Apart from a null list, each false follows a failure notice. True only means the API
	 * request was started; its outcome is handled in onResult.
	 */
	private boolean uploadReply(PannReplyInfo replyInfo)
	{
		boolean bool = false;

		PhotoStorage ps = new PhotoStorage(context);
		ArrayList<UploadFileData> list = replyInfo.getUploadFiles();

		if (list == null)
		{
			bool = false;

			return (bool);
		}

		totalCount = list.size();

		uploadCallback = new UploadNotifier(this);
		uploadCallback.showUploading(this, progressIntent, totalCount);

		HashMap<String, String> params = new HashMap<String, String>();

		File cjf = null;
		try
		{
			String keyText = "";

			Iterator<UploadFileData> ufi = list.iterator();
			cjf = null;
			while (ufi.hasNext())
			{
				UploadFileData fileData = ufi.next();

				// set upload progress; the percent reflects the items finished before this one
				doneCount++;
				percent = ((int) ((100 * (doneCount - 1)) / totalCount));
				// With four entries the third reports doneCount 3 and percent 100 * 2 / 4 = 50.
				// The last reports 75, so 100 is never sent from this loop.
				uploadCallback.updateProgress(totalCount, doneCount, percent);

				switch (fileData.getType())
				{
					case 0: // text
						// Each text entry overwrites keyText, so the last one becomes the reply
						// content.
						keyText = fileData.getText();
						break;

					case 1: // image
						ThumbImageItem tii = fileData.getThumbImageItem();
						String originalImageUrl = tii.getOriginalUrl();

						// A GIF is copied byte for byte, because decoding to a Bitmap and
						// compressing as JPEG, as the other branch does, would keep only a single
						// frame.
						if (DataUtil.isGifUrl(context, originalImageUrl))
						{
							cjf = ps.createCacheTempFile(System.currentTimeMillis() + gifExtension);
							if (cjf.exists())
							{
								InputStream is = context.getContentResolver().openInputStream(Uri.parse(originalImageUrl));

								FileOutputStream fo = new FileOutputStream(cjf);

								final int BUFFER = 1024;

								BufferedInputStream origin;
								BufferedOutputStream out;

								byte data[] = new byte[BUFFER];

								origin = new BufferedInputStream(is);
								out = new BufferedOutputStream(fo);

								int count = 0;
								while ((count = origin.read(data, 0, BUFFER)) != -1)
								{
									out.write(data, 0, count);
								}
								origin.close();

								out.flush();
								out.close();

								fo.flush();
								fo.close();

								is.close();
							}
						}
						else
						{
							cjf = ps.createCacheTempFile(Long.toString(System.currentTimeMillis()));
							if (cjf.exists())
							{
								// The image is decoded downsampled against maxImageSize (800),
								// then compressed as JPEG at quality 100. A null result is handled
								// as an out-of-memory failure.
								Bitmap bm = BitmapDecoder.decodeSampledBitmap(context, Uri.parse(tii.getOriginalUrl()), tii.getLegacyUrl(), maxImageSize);
								if (bm == null)
								{
									Logger.error(TAG, "uploadPhoto() OutOfMemoryError - decodeSampledBitmap()");

									System.gc();

									uploadCallback.showFailure(this, failureIntent, null, null);

									bool = false;

									// Returning here still runs the finally block, which deletes
									// the temporary file.
									return bool;
								}

								FileOutputStream fo = new FileOutputStream(cjf);

								bm.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fo);
								fo.flush();
								fo.close();

								bm.recycle();

								System.gc();
							}
						}
						// The upload runs synchronously on the service's worker thread, before the
						// next list entry is processed.
						String result = FileUploader.uploadImage(context, cjf, totalCount, replyType);

						if (result != null)
						{
							UploadingPhotoData uploadingPhotoData = parseUploadResult(result, tii);
							
							uploadingPhotoData.setFileSize(cjf.length());
							
							tii.setUploadData(uploadingPhotoData);

							cjf.delete();
							// Nulling cjf after deleting it keeps the finally block from deleting
							// it again.
							cjf = null;
						}
						// Each image overwrites "fid", so the request carries the file id of the
						// last image only.
						params.put("fid", fileData.getThumbImageItem().getUploadData().getOriginalUrl());
						break;

					default:
						break;
				}
			}

			params.put("url", getString(R.string.MASHUP_REPLY_WRITE));
			params.put("pannId", replyInfo.getPannId());
			params.put("nickname", this.replyInfo.getNickname());
			params.put("content", keyText);
			params.put("uKey", App.getAppUniqKey(context));

			if (DataUtil.isNotEmpty(replyInfo.getParentReplyId()))
				params.put("prtsReplyId", replyInfo.getParentReplyId());

			// The reply is posted asynchronously, with this service as the callback.
			apiRequest = new MashUpAsyncTask(this, this, false);
			apiRequest.execute(new HashMap[] { params });
		}
		catch (OutOfMemoryError e)
		{
			Logger.error(TAG, e);

			System.gc();

			uploadCallback.showFailure(this, failureIntent, null, null);

			bool = false;

			return (bool);
		}
		catch (Exception e)
		{
			Logger.error(TAG, e);

			uploadCallback.showFailure(this, failureIntent, null, null);

			bool = false;

			return (bool);
		}
		finally
		{
			if (cjf != null)
			{
				cjf.delete();
			}
		}

		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// context must be set before uploadReply runs, because that method and onResult both use
		// it.
		context = getApplicationContext();
		replyInfo = (PannReplyInfo)intent.getParcelableExtra("reply_info");
		if (replyInfo == null) return;

		if (uploadReply(replyInfo))
		{
			return;
		}
	}

	/**
	 * Copies the JSON fields into UploadingPhotoData with the key-to-setter pairing exactly as
	 * written. The "fileid" value becomes the originalUrl that uploadReply sends as "fid". Without
	 * "fileinfo1" only the top-level fields are set, and unparsable JSON makes the method return
	 * null.
	 */
	private UploadingPhotoData parseUploadResult(final String result, final ThumbImageItem tii)
	{
		UploadingPhotoData uploadData = new UploadingPhotoData();

		try
		{
			JSONObject json = new JSONObject(result);
			JSONObject js_fd = json.optJSONObject("fileinfo1");
			if (js_fd != null)
			{
				uploadData.setPhotoKey(js_fd.optString("filetype"));
				uploadData.setFilePath(js_fd.optString("filename"));
				uploadData.setThumbnailUrl(js_fd.optString("tempurl"));
				uploadData.setState(js_fd.optInt("size"));
				uploadData.setOriginalUrl(js_fd.optString("fileid"));
			}

			uploadData.setResizedUrl(json.optString("es_image"));
			uploadData.setTitle(json.optString("image_type"));
			uploadData.setMimeType(json.optString("ret_code"));
			uploadData.setFileName(json.optString("err_code"));
		}
		catch (JSONException e)
		{
			Logger.error(TAG, e);
			uploadData = null;
		}

		return uploadData;
	}

	public JSONArray emptyJsonArray()
	{
		JSONArray apps = new JSONArray();

		return apps;
	}

	/**
	 * MashUpHandler.checkResult decides between the success and error branches.
	 */
	@Override
	public void onResult(MashUpResult response)
	{	
		if (MashUpHandler.checkResult(this, response))
		{
			JSONObject json = response.getData();

			if (json != null)
			{
				JSONObject replyObejct = json.optJSONObject("reply");
				if (replyObejct != null)
				{
					replyObejct.optString("replyId");
					String pannId = replyObejct.optString("pannId");
					String pannUrl = replyObejct.optString("redirectUrl");
					String userMessage = json.optString("userMessage");
					Logger.debug(ReplyUploadIntentService.class.getSimpleName(), "pann id : " + pannId);
					Logger.debug(ReplyUploadIntentService.class.getSimpleName(), "pann Url : " + pannUrl);
					Logger.debug(ReplyUploadIntentService.class.getSimpleName(), "user message : " + userMessage);

					if (uploadCallback != null) uploadCallback.showFinish(context, pannUrl);

					// The page is opened with NEW_TASK, because context is the application context
					// rather than an Activity.
					ActivityLauncher.openBrowser(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, pannUrl);
				}
				else
				{
					uploadCallback.showFailure(context, null, null, null);
				}
			}
			else
			{
				uploadCallback.showFailure(context, null, null, null);
			}
		}
		else
		{
			// error
			String errorMessage = null;
			String errorUrl = null;
			// Stays -1 when the response has no data, so the toast below is skipped.
			int errorCode = -1;
			JSONObject json = response.getData();
			if (json != null)
			{
				errorMessage = json.optString("userMessage");
				errorUrl = json.optString("resultUrl");
				errorCode = response.getResultCode(); 
			}

			// The server text may carry a literal backslash-n pair, which is turned into a real
			// line break before it is shown.
			if (errorMessage != null && errorMessage.contains("\\n"))
			{
				errorMessage = errorMessage.replace("\\n", "\n");
			}
			// Result code 32607 also shows the message as a toast, on top of the failure
			// notification.
			if (32607 == errorCode)
			{
				DeviceUtil.showToast(context, errorMessage);
			}
			uploadCallback.showFailure(context, null, errorMessage, errorUrl);
		}
	}
}
